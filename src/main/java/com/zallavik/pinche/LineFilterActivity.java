/*
 * Lets the user pick filters for a line list and returns them to the caller as an activity result.
 * Three option groups, for frequency, line type and sex, act like radio buttons: a tap stores a
 * string in the group's field, or null for no limit, gives the tapped option the ditch1 icon and
 * gives the others ditch2. OK returns RESULT_OK with an extra only for each group holding a value,
 * while back sets RESULT_CANCELED. The entry mode decides whether the line type group offers its
 * other option.
 */
package com.zallavik.pinche;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class LineFilterActivity extends BaseActivity {
	/**
	 * Each holds its group's chosen value, or null for no limit; all start null, so pressing OK
	 * straight away returns an intent without extras.
	 */
	private String frequency, lineType, sex;
	private int entryMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.line_filter);
		super.onCreate(savedInstanceState);
		
		// Falls back to NEAR_ENTRY when the caller passes no mode.
		entryMode = getIntent().getIntExtra(PincheConstant.ENTRY_MODE, PincheConstant.NEAR_ENTRY);

		findFrequencyView();
		findLineTypeView();
		findSexView();
		findOkView();
	}

	@Override
	protected void handleBack() {
		setResult(Activity.RESULT_CANCELED);
	}

	/**
	 * No limit clears the field; once and many store those strings. Each handler sets the icons of
	 * all three options, so after any tap only the tapped one shows ditch1.
	 */
	private void findFrequencyView() {
		final TextView once = (TextView) findViewById(R.id.once);
		final TextView many = (TextView) findViewById(R.id.many);
		final TextView noLimit = (TextView) findViewById(R.id.no_limit_freq);
		noLimit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				frequency = null;
				Drawable d = getResources().getDrawable(R.drawable.ditch1);
				noLimit.setCompoundDrawablesWithIntrinsicBounds(d, null, null,
						null);
				d = getResources().getDrawable(R.drawable.ditch2);
				once.setCompoundDrawablesWithIntrinsicBounds(d, null, null,
						null);
				d = getResources().getDrawable(R.drawable.ditch2);
				many.setCompoundDrawablesWithIntrinsicBounds(d, null, null,
						null);
			}
		});
		once.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				frequency = "once";
				Drawable d = getResources().getDrawable(R.drawable.ditch1);
				once.setCompoundDrawablesWithIntrinsicBounds(d, null, null,
						null);
				d = getResources().getDrawable(R.drawable.ditch2);
				noLimit.setCompoundDrawablesWithIntrinsicBounds(d, null, null,
						null);
				d = getResources().getDrawable(R.drawable.ditch2);
				many.setCompoundDrawablesWithIntrinsicBounds(d, null, null,
						null);
			}
		});
		many.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				frequency = "many";
				Drawable d = getResources().getDrawable(R.drawable.ditch1);
				many.setCompoundDrawablesWithIntrinsicBounds(d, null, null,
						null);
				d = getResources().getDrawable(R.drawable.ditch2);
				once.setCompoundDrawablesWithIntrinsicBounds(d, null, null,
						null);
				d = getResources().getDrawable(R.drawable.ditch2);
				noLimit.setCompoundDrawablesWithIntrinsicBounds(d, null, null,
						null);
			}
		});
	}

	/**
	 * to_work and to_home store those strings, other stores none, and no limit clears the field.
	 * In HOMEWORK_ENTRY the other option is hidden and gets no listener.
	 */
	private void findLineTypeView() {
		final TextView noLimit = (TextView) findViewById(R.id.no_limit_type);
		final TextView toWork = (TextView) findViewById(R.id.to_work);
		final TextView toHome = (TextView) findViewById(R.id.to_home);
		final TextView other = (TextView) findViewById(R.id.other);

		noLimit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				lineType = null;
				Drawable d = getResources().getDrawable(R.drawable.ditch1);
				noLimit.setCompoundDrawablesWithIntrinsicBounds(d, null, null,
						null);
				d = getResources().getDrawable(R.drawable.ditch2);
				toWork.setCompoundDrawablesWithIntrinsicBounds(d, null, null,
						null);
				d = getResources().getDrawable(R.drawable.ditch2);
				toHome.setCompoundDrawablesWithIntrinsicBounds(d, null, null,
						null);
				// The other option's icon is reset here only in NEAR_ENTRY mode.
				if(entryMode == PincheConstant.NEAR_ENTRY){					
					d = getResources().getDrawable(R.drawable.ditch2);
					other.setCompoundDrawablesWithIntrinsicBounds(d, null, null,
						null);
				}
			}
		});
		toWork.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				lineType = "to_work";
				Drawable d = getResources().getDrawable(R.drawable.ditch1);
				toWork.setCompoundDrawablesWithIntrinsicBounds(d, null, null,
						null);
				d = getResources().getDrawable(R.drawable.ditch2);
				noLimit.setCompoundDrawablesWithIntrinsicBounds(d, null, null,
						null);
				d = getResources().getDrawable(R.drawable.ditch2);
				toHome.setCompoundDrawablesWithIntrinsicBounds(d, null, null,
						null);
				if(entryMode == PincheConstant.NEAR_ENTRY){					
					d = getResources().getDrawable(R.drawable.ditch2);
					other.setCompoundDrawablesWithIntrinsicBounds(d, null, null,
						null);
				}
			}
		});
		toHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				lineType = "to_home";
				Drawable d = getResources().getDrawable(R.drawable.ditch1);
				toHome.setCompoundDrawablesWithIntrinsicBounds(d, null, null,
						null);
				d = getResources().getDrawable(R.drawable.ditch2);
				noLimit.setCompoundDrawablesWithIntrinsicBounds(d, null, null,
						null);
				d = getResources().getDrawable(R.drawable.ditch2);
				toWork.setCompoundDrawablesWithIntrinsicBounds(d, null, null,
						null);
				if(entryMode == PincheConstant.NEAR_ENTRY){					
					d = getResources().getDrawable(R.drawable.ditch2);
					other.setCompoundDrawablesWithIntrinsicBounds(d, null, null,
						null);
				}
			}
		});
		if(entryMode == PincheConstant.HOMEWORK_ENTRY){
			other.setVisibility(View.GONE);
		}else{			
			other.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Stores the string none, which is sent as a value, unlike null, which sends
					// no line_type at all.
					lineType = "none";
					Drawable d = getResources().getDrawable(R.drawable.ditch1);
					other.setCompoundDrawablesWithIntrinsicBounds(d, null, null,
							null);
					d = getResources().getDrawable(R.drawable.ditch2);
					noLimit.setCompoundDrawablesWithIntrinsicBounds(d, null, null,
							null);
					d = getResources().getDrawable(R.drawable.ditch2);
					toHome.setCompoundDrawablesWithIntrinsicBounds(d, null, null,
							null);
					d = getResources().getDrawable(R.drawable.ditch2);
					toWork.setCompoundDrawablesWithIntrinsicBounds(d, null, null,
							null);
				}
			});
		}
	}

	/**
	 * Male and female store those strings and no limit clears the field, with the same icon swap
	 * as the other groups.
	 */
	private void findSexView() {
		final TextView noLimit = (TextView) findViewById(R.id.no_limit_sex);
		final TextView male = (TextView) findViewById(R.id.male);
		final TextView female = (TextView) findViewById(R.id.female);

		noLimit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sex = null;
				Drawable d = getResources().getDrawable(R.drawable.ditch1);
				noLimit.setCompoundDrawablesWithIntrinsicBounds(d, null, null,
						null);
				d = getResources().getDrawable(R.drawable.ditch2);
				male.setCompoundDrawablesWithIntrinsicBounds(d, null, null,
						null);
				d = getResources().getDrawable(R.drawable.ditch2);
				female.setCompoundDrawablesWithIntrinsicBounds(d, null, null,
						null);
			}
		});
		male.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sex = "male";
				Drawable d = getResources().getDrawable(R.drawable.ditch1);
				male.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
				d = getResources().getDrawable(R.drawable.ditch2);
				noLimit.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
				d = getResources().getDrawable(R.drawable.ditch2);
				female.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
			}
		});
		female.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sex = "female";
				Drawable d = getResources().getDrawable(R.drawable.ditch1);
				female.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
				d = getResources().getDrawable(R.drawable.ditch2);
				male.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
				d = getResources().getDrawable(R.drawable.ditch2);
				noLimit.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
			}
		});
	}

	/**
	 * Builds the result from the three fields, skipping each one that is null. Example: after
	 * tapping many and then female, the result holds frequency many and sex female but no
	 * line_type.
	 */
	private void findOkView() {
		Button button = (Button) findViewById(R.id.ok);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				if (frequency != null) { intent.putExtra("frequency", frequency);}
				if (lineType != null) { intent.putExtra("line_type", lineType); }
				if (sex != null) { intent.putExtra("sex", sex); }
				LineFilterActivity.this.setResult(Activity.RESULT_OK, intent);
				// Finishing right after setResult delivers the filter to the caller and closes the
				// screen.
				LineFilterActivity.this.finish();
			}
		});
	}
}
