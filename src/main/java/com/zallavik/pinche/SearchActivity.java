/*
 * Lets the user type a place, shows Baidu suggestions while they type, and returns the chosen
 * place to the calling activity as a WaypointInfo. Each text change sends a suggestion request,
 * and the suggestion listener filters the results into the list. A tap builds the description and
 * starts a geocode; the geocode listener adds coordinates and finishes with RESULT_OK. The
 * waypoint field is shared between the tap handler and the geocode callback, so the callback
 * relies on a tap having created it first. Cancel finishes with RESULT_CANCELED.
 */
package com.zallavik.pinche;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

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
import com.zallavik.pinche.components.CleanableEditText;
import com.zallavik.pinche.models.WaypointInfo;
import com.zallavik.pinche.util.PincheTools;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends Activity {

	private SuggestionListAdapter suggestionAdapter;
	/**
	 * Created on each suggestion tap and completed with coordinates by the geocode callback before
	 * it is returned.
	 */
	private WaypointInfo	waypoint;
	private ListView suggestionListView;
	private CleanableEditText searchView;
	private View searcheLayout;
	/**
	 * Both search objects are created in onCreate and released in onDestroy; the text watcher and
	 * the click handler use them in between.
	 */
	private GeoCoder gSearch = null;
	private SuggestionSearch sSearch = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		
		searcheLayout = findViewById(R.id.search_layout);
		
		findSearcheView();
		findSuggestionListView();
		findCancelView();
		initBaiduSuggestionSearch();
		initBaiduGeocoder();
	}

	@Override
	protected void onDestroy() {
		gSearch.destroy();
		sSearch.destroy();
		super.onDestroy();
	}

	private void findSearcheView() {
		
		searchView=(CleanableEditText)findViewById(R.id.search);
		searchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				int resourceId = hasFocus?R.drawable.textfield_activated_holo_light:R.drawable.textfield_default_holo_light;
				searcheLayout.setBackgroundResource(resourceId);
			}
		});
		searchView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Clearing the field empties the list instead of querying; the adapter is null
				// until the first suggestion result arrives, hence the check.
				if(s.toString().equals("")){
					if(suggestionAdapter != null){
						suggestionAdapter.clear();
						suggestionAdapter.notifyDataSetChanged();
					}
					
				}else{
					// Each change sends a new request with a fixed city string rather than a
					// user's city; results arrive through the listener set in
					// initBaiduSuggestionSearch.
					sSearch.requestSuggestion((new SuggestionSearchOption())
							   .keyword(s.toString())
							   .city("全国"));
				}
					
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
			
		});
		
		PincheTools.startKeywork(searchView);
	}
	
	private void findSuggestionListView() {
		
		suggestionListView = (ListView)findViewById(R.id.list);
		suggestionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				SuggestionResult.SuggestionInfo sInfo = (SuggestionResult.SuggestionInfo)suggestionAdapter.getItem(position);
				
				// The description keeps three space-separated parts: city, district, key. When the
				// key is itself the district, the middle part is left empty. For example, city A,
				// district B and key C give "A B C", but key B gives "A  B".
				StringBuffer sb = new StringBuffer();
				sb.append(sInfo.city).append(" ");
				if(sInfo.key.equals(sInfo.district)){
					sb.append("").append(" ");
				}else{
					sb.append(sInfo.district).append(" ");
				}
				
				sb.append(sInfo.key);
				
				waypoint = new WaypointInfo();
				waypoint.setDescription(sb.toString());
				searchView.setText(sInfo.key);
				// The suggestion carries no coordinates, so the key is geocoded within the
				// suggestion's city; the activity finishes only when that geocode succeeds.
				gSearch.geocode(new GeoCodeOption().city(sInfo.city).address(sInfo.key));
			}
		});
	}

	private void findCancelView() {

		TextView textView=(TextView)findViewById(R.id.cancel);
		textView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
	}
	
	private void initBaiduSuggestionSearch() {
		
		sSearch = SuggestionSearch.newInstance();
		
		sSearch.setOnGetSuggestionResultListener(new OnGetSuggestionResultListener() {
 
			@Override
			public void onGetSuggestionResult(SuggestionResult res) {
				
				if (res == null || res.getAllSuggestions() == null) {
					 
					if(suggestionAdapter != null){
						suggestionAdapter.clear();
						suggestionAdapter.notifyDataSetChanged();
					}
					
					return;
				}
				
				List<SuggestionResult.SuggestionInfo> list = res.getAllSuggestions();
				List<SuggestionResult.SuggestionInfo> filteredList = new ArrayList<SuggestionResult.SuggestionInfo>();
				
				for(int i = 0;i<list.size();i++){
					
					// Suggestions with an empty city are dropped, since a tap geocodes using the
					// city.
					if(!list.get(i).city.equals(""))
						filteredList.add(list.get(i));
				}
				
				// The adapter is made and bound on the first result; later results replace its
				// items.
				if(suggestionAdapter == null){
					
					suggestionAdapter = new SuggestionListAdapter(PincheApp.context,filteredList);
					suggestionListView.setAdapter(suggestionAdapter);
					
				}else{
					
					suggestionAdapter.setItems(filteredList);
					suggestionAdapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	private void initBaiduGeocoder(){
		
		gSearch = GeoCoder.newInstance();
		gSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {}
			
			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
				
				// On a failed or empty geocode the activity stays open, so the user can pick
				// another suggestion.
				if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
					
					return;
				}
				
				LatLng ll = result.getLocation();
				// Coordinates are rounded half-up to six decimals, e.g. 39.9151237 becomes
				// 39.915124.
				waypoint.setLatitude(new BigDecimal(ll.latitude).setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue());
				waypoint.setLongitude(new BigDecimal(ll.longitude).setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue());

				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The caller reads the waypoint from the extra named "key".
				bundle.putSerializable("key", waypoint);
				intent.putExtras(bundle);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
	}
}
