/*
 * Shows the about screen: the app name joined with the version string, a clause-policy link, and
 * two rows that open the function introduction or start an upgrade check. Leaving by the back key
 * or the back image calls removeLast on the ActivityMgr singleton.
 */
package com.zallavik.pinche;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class AboutActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before super.onCreate, because BaseActivity looks up the back
		// image in it.
		setContentView(R.layout.about);
		
		super.onCreate(savedInstanceState);
		
		TextView tv = (TextView) findViewById(R.id.version);
		StringBuffer sb = new StringBuffer();
		sb.append(PincheApp.res.getString(R.string.app_name))
		  .append(PincheApp.res.getString(R.string.version));
		tv.setText(sb.toString());
		
		findLayoutView();
		
		TextView clausePolicyView = (TextView) findViewById(R.id.clause_policy);
		clausePolicyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(AboutActivity.this, ClausePolicyActivity.class));
			}
		});
	}
	
	@Override
	protected void handleBack() {
		ActivityMgr.getInstance().removeLast();	
	}
	
	private void findLayoutView(){
		View layout = findViewById(R.id.function_introduction_layout);
		layout.setOnClickListener(new LayoutOnClickListener(1));
		
		layout = findViewById(R.id.check_new_version_layout);
		layout.setOnClickListener(new LayoutOnClickListener(2));
	}

	/**
	 * Each row gets its own listener. Index 1 opens the introduction, 2 runs checkUpgrade with
	 * false, and any other value does nothing.
	 */
	private class LayoutOnClickListener implements View.OnClickListener{
		private int index;
		
		public LayoutOnClickListener(int index){
			this.index = index;
		}
		
		@Override
		public void onClick(View view) {
			switch(index){
				// function introduction
				case 1:{
					startActivity(new Intent(AboutActivity.this, FunctionIntroActivity.class));
					break;
				}
				
				// check for a new version
				case 2:{
					UpgradeManager.getInstance(AboutActivity.this).checkUpgrade(false);
					break;
				}
			}
		}
	}
}
