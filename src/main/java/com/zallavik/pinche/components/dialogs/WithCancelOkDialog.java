/*
 * An abstract dialog base that shows an optional title plus optional cancel and OK buttons whose
 * text and listeners are stored by the setters and applied once in onCreate. Subclasses supply the
 * layout with the ids title, cancel and ok, and getValue and setValue for whatever they edit. The
 * setters must run before the dialog is first created, since onCreate reads the fields only then.
 */
package com.zallavik.pinche.components.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zallavik.pinche.R;

public abstract class WithCancelOkDialog extends Dialog{

	private DialogInterface.OnClickListener cancelClickListener;
	private DialogInterface.OnClickListener okClickListener;
	private String cancelText;
	private String okText;
	
	private String title;
	
	private Activity activity;
	
	/**
	 * Passed as the dialog argument to both button listeners, in place of this instance.
	 */
	protected Dialog dialog;

	public WithCancelOkDialog(Activity activity, int theme) {
		super(activity, theme);
		this.activity = activity;
	}
	
	public WithCancelOkDialog(Activity activity) {
		this(activity, R.style.CarboxTheme_Dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(cancelText != null) {
			TextView cancel = (TextView) findViewById(R.id.cancel);
			cancel.setText(cancelText);
			if(cancelClickListener != null) {
				cancel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// BUTTON2 is the old name for BUTTON_NEGATIVE and BUTTON1 for
						// BUTTON_POSITIVE. The listener runs before dismiss, so it can still read
						// the dialog's views and getValue.
						cancelClickListener.onClick(dialog, DialogInterface.BUTTON2);
						dismiss();
					}
				});
			}
		} else {
			findViewById(R.id.cancel).setVisibility(View.GONE);
		}
		
		if(okText != null) {
			TextView ok = (TextView) findViewById(R.id.ok);
			ok.setText(okText);
			if(okClickListener != null) {
				ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						okClickListener.onClick(dialog, DialogInterface.BUTTON1);
						dismiss();
					}
				});
			}
		} else {
			findViewById(R.id.ok).setVisibility(View.GONE);
		}
		
		if(title != null) {
			TextView textView = (TextView) findViewById(R.id.title);
			textView.setText(title);
		} else {
			findViewById(R.id.title).setVisibility(View.GONE);
		}
	}
	
	public void setCancelButton(String text, DialogInterface.OnClickListener listener) {
		cancelText = text;
		cancelClickListener = listener;
	}
	
	public void setOkButton(String text, DialogInterface.OnClickListener listener) {
		okText = text;
		okClickListener = listener;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public Activity getActivity() {
		return activity;
	}
	
	@Override
	public void show() {
		super.show();
	}

	public abstract String getValue();
	
	public abstract void setValue(String value);

}
