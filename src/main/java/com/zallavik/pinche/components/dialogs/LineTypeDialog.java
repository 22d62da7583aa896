/*
 * A dialog offering three route choices that reports the choice to a listener as to_work, to_home
 * or none. Each choice first dismisses the dialog and then calls the listener, so a listener must
 * be registered before any choice is tapped. A prompt line is shown only when setDemand(true) was
 * called before the dialog was created.
 */
package com.zallavik.pinche.components.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zallavik.pinche.R;

public class LineTypeDialog extends Dialog {
	private OnGetLineTypeLintener listener;
	private String lineType;
	private boolean demand = false;

	public LineTypeDialog(Context context) {
		super(context, R.style.Carbox_Dialog);
	}

	public LineTypeDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.line_type_select);

		TextView tv = (TextView) this.findViewById(R.id.to_work);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				lineType = "to_work";
				// The listener is called unconditionally, so it must have been set beforehand.
				listener.onGetLineType(lineType);
			}
		});

		tv = (TextView) this.findViewById(R.id.to_home);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				lineType = "to_home";
				listener.onGetLineType(lineType);
			}
		});

		tv = (TextView) this.findViewById(R.id.other);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				lineType = "none";
				listener.onGetLineType(lineType);
			}
		});

		tv = (TextView) this.findViewById(R.id.demand_prompt);
		// Read once in onCreate, so setDemand has no effect after the first show.
		if(!this.demand) {
			tv.setVisibility(TextView.GONE);
		}
	}

	public void setOnGetLineTypeLintener(OnGetLineTypeLintener listener) {
		this.listener = listener;
	}

	public void setDemand(boolean demand) {
		this.demand = demand;
	}

	@Override
	public void show() {
		super.show();
	}

	public interface OnGetLineTypeLintener {
		public void onGetLineType(String lineType);
	}
}
