/*
 * Passenger version of the home screen: it sets its layout and activity before
 * MainActivity.onCreate runs, makes the count badge show active carpoolings, and wires four
 * buttons that each open a screen. For the third button, the screen depends on whether the saved
 * user info has both an address and a company.
 */
package com.zallavik.pinche;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zallavik.pinche.businesshandler.TotalHandler;

public class MainPassengerActivity extends MainActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// As in the driver screen, the layout and activity must be set before super.onCreate looks
		// up views.
		setContentView(R.layout.main_passenger);
		activity = this;
		super.onCreate(savedInstanceState);
		
		Button bt = (Button)findViewById(R.id.line);
		bt.setOnClickListener(new ButtonOnClickListener(1));
		
		bt = (Button)findViewById(R.id.near);
		bt.setOnClickListener(new ButtonOnClickListener(2));
		
		bt = (Button)findViewById(R.id.homework);
		bt.setOnClickListener(new ButtonOnClickListener(3));
		
		bt = (Button)findViewById(R.id.private_line);
		bt.setOnClickListener(new ButtonOnClickListener(4));
		
	}
	
	@Override
	protected String totalCarpoolings(TotalHandler totalHandler) {
		// For passengers the badge counts active carpoolings.
		return totalHandler.totalActiveCarpoolings();
	}
	
	private class ButtonOnClickListener implements View.OnClickListener {

		private int index;
		
		public ButtonOnClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View view) {
			Intent i;
			switch(index) {
			case 1:
				startActivity(new Intent(activity, CarpoolingLineActivity.class));
				break;
			case 2:
				startActivity(new Intent(activity, NearLineActivity.class));
				break;
			case 3:
				// If either the address or the company is null, CommunityWorkparkActivity opens in
				// home entry mode; otherwise HomeworkActivity opens directly.
				if (PincheApp.userInfo.getAddress() == null || PincheApp.userInfo.getCompany() == null) {					
					i = new Intent(activity, CommunityWorkparkActivity.class);
					i.putExtra(PincheConstant.ENTRY_MODE, PincheConstant.HOME_ENTRY);
				} else {
					i = new Intent(activity, HomeworkActivity.class);
				}
				startActivity(i);
				break;
			case 4:
				startActivity(new Intent(activity, PrivatelineActivity.class));
				break;
			}
		}

	}
}
