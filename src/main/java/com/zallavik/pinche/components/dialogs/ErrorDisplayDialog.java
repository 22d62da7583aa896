/*
 * A centred dialog that shows one error message and closes when the text is tapped. The message is
 * applied during onCreate, so setErrorMsg must come before the first show for the text to be used.
 */
package com.zallavik.pinche.components.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zallavik.pinche.R;

public class ErrorDisplayDialog extends Dialog {
	private String errorMsg;

	public ErrorDisplayDialog(Context context, int theme) {
		super(context, theme);
		// Centres the window at construction, before any content is set.
		Window window = this.getWindow();
		WindowManager.LayoutParams layoutParams = window
				.getAttributes();
		layoutParams.gravity = Gravity.CENTER;
		window.setAttributes(layoutParams);
	}

	public ErrorDisplayDialog(Context context) {
		this(context, R.style.Carbox_Dialog_Transparent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.error_display);

		TextView tv = (TextView) this.findViewById(R.id.error);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// With no message set, the layout's own text stays as it is.
		if (this.errorMsg != null) {
			tv.setText(this.errorMsg);
		}
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	@Override
	public void show() {
		super.show();
	}
}
