/*
 * Lets the user build a list of waypoints by searching places with the Baidu map SDK. Typing sends
 * suggestion requests, and the results, minus entries without a city, fill the search list.
 * Picking a suggestion creates a pending waypoint with a text description and starts a geocode.
 * The geocode callback gives that waypoint coordinates, appends it to the waypoint list and clears
 * the box. The two search objects are created in onCreate and released in onDestroy, the pending
 * waypoint field links each pick to its geocode result, and going back returns the list to the
 * caller.
 */
package com.zallavik.pinche;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.zallavik.pinche.adapters.SuggestionListAdapter;
import com.zallavik.pinche.adapters.WaypointSetListAdapter;
import com.zallavik.pinche.components.CleanableEditText;
import com.zallavik.pinche.models.WaypointInfo;
import com.zallavik.pinche.util.PincheTools;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class WaypointSetActivity extends BaseActivity {
    /**
     * Both searches are created by the init methods called from onCreate; onDestroy relies on
     * that.
     */
    private GeoCoder gSearch = null ;
    private SuggestionSearch sSearch = null ;

    private View searchLayout ;
    private CleanableEditText searchView ;
    private ListView searchListView ;
	private SuggestionListAdapter searchAdapter ;
    private ListView waypointsListView ;
    private WaypointSetListAdapter waypointAdapter ;
    /**
     * Waypoint picked from the suggestions and waiting for its geocode result; replaced on every
     * pick.
     */
    private WaypointInfo waypoint ;
    
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.waypoints_setting);
        
		super.onCreate(savedInstanceState) ;
		
		this.findSearchView() ;
		this.findWaypointListView() ;
        this.initBaiduSuggestionSearch() ;
        this.initBaiduGeocoder() ;
	}
	
	@Override
	protected void onDestroy() {
        gSearch.destroy();
        sSearch.destroy();
        
		super.onDestroy() ;
	}

	private void findSearchView() {
    	this.searchLayout = this.findViewById(R.id.search_layout) ;
    	this.searchView = (CleanableEditText)findViewById(R.id.search) ;
    	this.searchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Swaps the background of the surrounding layout to show whether the box has
				// focus.
				int drawable = hasFocus ? R.drawable.textfield_activated_holo_light : R.drawable.textfield_default_holo_light;
				WaypointSetActivity.this.searchLayout.setBackgroundResource(drawable) ;
			}
    	}) ;

        this.searchView.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// An empty box, including the clear after a waypoint is added, drops old
				// suggestions and hides the list instead of sending a query.
				if (s.toString().equals("")) {
					if (WaypointSetActivity.this.searchAdapter != null) {
						WaypointSetActivity.this.searchAdapter.clear();
						WaypointSetActivity.this.searchAdapter.notifyDataSetChanged();
					}
					WaypointSetActivity.this.searchListView.setVisibility(View.INVISIBLE) ;
				} else {
					WaypointSetActivity.this.searchListView.setVisibility(View.VISIBLE) ;
	                // Each keystroke sends a new request with the fixed city value 全国; the results
	                // arrive in the listener set in initBaiduSuggestionSearch.
	                sSearch.requestSuggestion((new SuggestionSearchOption())
	                		.keyword(s.toString())
	                		.city("全国"));
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void afterTextChanged(Editable s) {}
		});
        
    	this.searchListView = (ListView)this.findViewById(R.id.search_list) ;
    	this.searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SuggestionResult.SuggestionInfo sInfo = (SuggestionResult.SuggestionInfo)WaypointSetActivity.this.searchAdapter.getItem(position) ;
				StringBuffer sb = new StringBuffer() ;
				sb.append(sInfo.city).append(" ") ;
				// When the key equals the district, the district is left out so it is not
				// repeated: city A, district B and key B give "A  B" with two spaces.
				if (sInfo.key.equals(sInfo.district)) {
					sb.append("").append(" ") ;
				} else {
					sb.append(sInfo.district).append(" ") ;
				}
				sb.append(sInfo.key) ;
				// Each pick makes a new waypoint, so a geocode result fills whichever pick was made
				// last.
				WaypointSetActivity.this.waypoint = new WaypointInfo() ;
				WaypointSetActivity.this.waypoint.setDescription(sb.toString()) ;
	        	
				// Setting the key in the box fires onTextChanged, which shows the list and
				// requests suggestions again; the geocode callback hides the list later.
				WaypointSetActivity.this.searchView.setText(sInfo.key) ;
				WaypointSetActivity.this.gSearch.geocode(new GeoCodeOption()
		        .city(sInfo.city).address(sInfo.key)) ;
	        }
        });
    	
	    PincheTools.startKeywork(this.searchView) ;
	}

	@Override
    protected void handleBack() {
		// A non-empty list is returned with RESULT_OK under the same waypoints key it was received
		// with; an empty one reports RESULT_CANCELED, so the caller gets no list.
		ArrayList<WaypointInfo> ways = this.waypointAdapter.getItems() ;
		if (ways != null && ways.size() != 0) {
	        Intent intent = new Intent() ;
	        Bundle bundle = new Bundle();
	        bundle.putSerializable("waypoints", ways);
	        intent.putExtras(bundle);
			this.setResult(RESULT_OK, intent) ;
		} else {
			this.setResult(RESULT_CANCELED) ;
		}
	}
	
	private void findWaypointListView() {
		ArrayList<WaypointInfo> ways = (ArrayList<WaypointInfo>)this.getIntent().getSerializableExtra("waypoints") ;
		// Starts empty when the caller passed no waypoints.
		if (ways == null) ways = new ArrayList<WaypointInfo>() ;
		
    	this.waypointAdapter = new WaypointSetListAdapter(this, ways, true) ;
    	this.waypointsListView = (ListView)this.findViewById(R.id.waypoints_list) ;
    	this.waypointsListView.setAdapter(this.waypointAdapter) ;
	}

	private void initBaiduSuggestionSearch() {
        this.sSearch = SuggestionSearch.newInstance() ;

        this.sSearch.setOnGetSuggestionResultListener(new OnGetSuggestionResultListener() {
            public void onGetSuggestionResult(SuggestionResult res) {
                // A null result or missing suggestions empties the shown list rather than keeping
                // stale entries.
                if (res == null || res.getAllSuggestions() == null) {
			    	if (WaypointSetActivity.this.searchAdapter != null) {
			    		WaypointSetActivity.this.searchAdapter.clear();
						WaypointSetActivity.this.searchAdapter.notifyDataSetChanged();
			    	}
                    return;
                }
                
                List<SuggestionResult.SuggestionInfo> list = res.getAllSuggestions() ;
		    	List<SuggestionResult.SuggestionInfo> filteredList = new ArrayList<SuggestionResult.SuggestionInfo>() ;
		    	for (int i = 0; i < list.size(); i++) {
		    		// Entries with an empty city are dropped, since the pick handler geocodes with
		    		// the city and also writes it into the description.
		    		if (!list.get(i).city.equals("")) {
		    			filteredList.add(list.get(i)) ;
		    		}
		    	}
		    	
				// The adapter is made on the first result and reused afterwards.
				if (WaypointSetActivity.this.searchAdapter == null) {
					WaypointSetActivity.this.searchAdapter = new SuggestionListAdapter(PincheApp.context, filteredList) ;
			    	WaypointSetActivity.this.searchListView.setAdapter(WaypointSetActivity.this.searchAdapter) ;
				} else {
					WaypointSetActivity.this.searchAdapter.setItems(filteredList) ;
					WaypointSetActivity.this.searchAdapter.notifyDataSetChanged();
				}
            }
        });
    }

	private void initBaiduGeocoder() {
        this.gSearch = GeoCoder.newInstance() ;

        this.gSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() { 
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            }
            
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
                // On a failed geocode the pending waypoint is not added, and the suggestions stay
                // visible for another pick.
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) { 
                    return ;
                }
                
                LatLng ll = result.getLocation() ;
                // Coordinates are rounded half-up to six decimals: 39.9152347 becomes 39.915235.
                WaypointSetActivity.this.waypoint.setLatitude(new BigDecimal(ll.latitude).setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue()) ;
                WaypointSetActivity.this.waypoint.setLongitude(new BigDecimal(ll.longitude).setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue()) ;
	        	
				WaypointSetActivity.this.searchListView.setVisibility(View.INVISIBLE) ;
				WaypointSetActivity.this.waypointAdapter.addItem(WaypointSetActivity.this.waypoint) ;
				WaypointSetActivity.this.waypointAdapter.notifyDataSetChanged();

				// Clearing the box lets the text watcher empty the suggestion list for the next
				// search.
				WaypointSetActivity.this.searchView.setText("");
            }
        });
    }
}
