/*
 * A transparent dialog showing the progress layout that the back key cannot cancel, so it must be
 * dismissed by the code that showed it.
 */
package com.zallavik.pinche.components.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.zallavik.pinche.R;

public class ProgressDialog extends Dialog {
	public ProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public ProgressDialog(Context context) {
		this(context, R.style.Carbox_Dialog_Transparent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.prograss_bar);
		this.setCancelable(false);
	}
}
