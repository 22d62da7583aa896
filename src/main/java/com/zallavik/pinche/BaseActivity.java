/*
 * Base for the app's screens: it wires both the back image and the back key to one handleBack
 * hook, which subclasses override for cleanup. Subclasses must set their content view before
 * calling onCreate here.
 */
package com.zallavik.pinche;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

public abstract class BaseActivity extends Activity {
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		
		findBackView();
	}
	
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        if(keyCode == KeyEvent.KEYCODE_BACK){
        	handleBack();
        }
        
        return super.onKeyDown(keyCode, event);
	}
	
	protected void handleBack(){}
  
	private void findBackView(){
		// Every layout used with this base needs a view with id back, because a listener is
		// attached to it at once.
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				handleBack();
				finish();
			}
		});
	}
}
