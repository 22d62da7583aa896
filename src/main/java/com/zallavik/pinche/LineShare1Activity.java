/*
 * Shows the line-share screen; in operator entry mode (publish entry is the default) it hides the
 * prompt and line views, and back calls ActivityMgr.removeLast.
 */
package com.zallavik.pinche;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class LineShare1Activity extends BaseActivity {
	private int entryMode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.line_share);

		super.onCreate(savedInstanceState);
		
		entryMode = this.getIntent().getIntExtra(PincheConstant.ENTRY_MODE, PincheConstant.PUBLISH_ENTRY);
		
		if(entryMode == PincheConstant.OPERATOR_ENTRY){
			TextView tv = (TextView)findViewById(R.id.prompt);
			tv.setVisibility(View.GONE);
			
			tv = (TextView)findViewById(R.id.line);
			tv.setVisibility(View.GONE);
		}
	}

	@Override
	protected void handleBack() {
		ActivityMgr.getInstance().removeLast();
	}
}
