/*
 * Lets the user pick a destination for the nearby search. Tapping the end field opens
 * SearchActivity. The returned waypoint is kept in end, and OK sends it back under "end" with
 * RESULT_OK, or shakes the field while it is still empty.
 */
package com.zallavik.pinche;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zallavik.pinche.models.WaypointInfo;
import com.zallavik.pinche.util.PincheTools;

/**
 * 附近线路终点选择
 *
 */
public class NearLineSearchActivity extends BaseActivity {

	private TextView endView;
	private WaypointInfo end;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.near_line_search);
		
		super.onCreate(savedInstanceState);
		
		findEndView();
		findOkView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			if (requestCode == PincheConstant.REQUEST_CODE_END) {
				end = (WaypointInfo) data.getSerializableExtra("key");
				// The third space-separated part of the description is shown. For example, "P C D
				// S" shows D, so the description needs at least three parts.
				endView.setText(end.getDescription().split(" ")[2]);
			}
		}
	}
	
	@Override
	protected void handleBack() {
		// Back reports RESULT_CANCELED, so the caller keeps its conditions and does not query
		// again.
		setResult(RESULT_CANCELED);
	}

	private void findEndView() {
		endView = (TextView) findViewById(R.id.end);
		endView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NearLineSearchActivity.this, SearchActivity.class);
				startActivityForResult(intent, PincheConstant.REQUEST_CODE_END);
			}
		});
	}
	
	private void findOkView() {
		Button button = (Button) findViewById(R.id.ok);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The shown text is checked rather than end, so OK only works after a destination
				// was picked.
				if(TextUtils.isEmpty(endView.getText())) {
					endView.startAnimation(PincheTools.shakeAnimation(5));
				} else {
					Intent intent = new Intent();

					Bundle bundle = new Bundle();
					bundle.putSerializable("end", end);
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);

					finish();
				}
			}
		});
	}
}
