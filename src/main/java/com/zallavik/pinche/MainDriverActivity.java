/*
 * Driver version of the home screen: it sets its layout and activity before MainActivity.onCreate
 * runs, makes the count badge show carpooling applications, and adds buttons for line management,
 * publishing a line and tickets. Publishing first opens a line type dialog and passes the chosen
 * type on to the first publish screen.
 */
package com.zallavik.pinche;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zallavik.pinche.businesshandler.TotalHandler;
import com.zallavik.pinche.components.dialogs.LineTypeDialog;

public class MainDriverActivity extends MainActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before super.onCreate, which finds views in this layout and uses activity.
		setContentView(R.layout.main_driver);
		activity = this;
		super.onCreate(savedInstanceState);
		
		Button btn = (Button)findViewById(R.id.line_mgr);
		btn.setOnClickListener(new ButtonOnClickListener(1));
		
		btn = (Button)findViewById(R.id.publish_line);
		btn.setOnClickListener(new ButtonOnClickListener(2));
		
		btn = (Button)findViewById(R.id.ticket);
		btn.setOnClickListener(new ButtonOnClickListener(3));
		
	}
	
	@Override
	protected String totalCarpoolings(TotalHandler totalHandler) {
		// For drivers the badge counts carpooling applications.
		return totalHandler.totalApplyCarpoolings();
	}
	
	private void showLineTypeDialog() {
		LineTypeDialog dialog = new LineTypeDialog(activity);
		dialog.setDemand(false);
		dialog.setOnGetLineTypeLintener(new LineTypeDialog.OnGetLineTypeLintener() {
			
			@Override
			public void onGetLineType(String lineType) {
				// The chosen line type and the home entry mode travel as extras to the publish
				// screen.
				Intent i = new Intent(activity, LinePublish1Activity.class);
				i.putExtra("line_type", lineType);
				i.putExtra(PincheConstant.ENTRY_MODE, PincheConstant.HOME_ENTRY);
				startActivity(i);
			}
		});
		dialog.show();
	}
	
	private class ButtonOnClickListener implements View.OnClickListener {

		private int index;
		
		public ButtonOnClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View view) {
			
			switch(index) {
			case 1:
				startActivity(new Intent(activity, DriverMgrLineActivity.class));
				break;
			case 2:
				showLineTypeDialog();
				break;
			case 3:
				startActivity(new Intent(activity, TicketActivity.class));
				break;
			}
		}
	}

}
