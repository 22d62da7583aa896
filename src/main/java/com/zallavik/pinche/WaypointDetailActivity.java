/*
 * Lists the waypoints passed in the intent, leaving out the first and last entries.
 */
package com.zallavik.pinche;

import android.os.Bundle;
import android.widget.ListView;

import com.zallavik.pinche.adapters.WaypointSetListAdapter;
import com.zallavik.pinche.models.WaypointInfo;

import java.util.ArrayList;
import java.util.List;

public class WaypointDetailActivity extends BaseActivity {
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.waypoint_info);
		
		super.onCreate(savedInstanceState) ;

		List<WaypointInfo> waypoints = (List<WaypointInfo>)this.getIntent().getSerializableExtra("waypoints") ;
        ArrayList<WaypointInfo> ways = new ArrayList<WaypointInfo>();
        int size = waypoints.size();
        // Copies indices 1 to size-2: for five points that is indices 1, 2 and 3, and with two or
        // fewer points nothing is shown.
        for (int i = 1; i < size -1; i++) {
        	ways.add(waypoints.get(i));
        }

		ListView lv = (ListView)findViewById(R.id.list) ;
		lv.setAdapter(new WaypointSetListAdapter(this, ways, false)) ;
	}
}
