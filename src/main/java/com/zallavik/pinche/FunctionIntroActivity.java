/*
 * Shows the static function introduction layout, setting the content view before
 * BaseActivity.onCreate runs.
 */
package com.zallavik.pinche;

import android.os.Bundle;

/**
 * 功能介绍页面
 * 
 */
public class FunctionIntroActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.function_intro);
		super.onCreate(savedInstanceState);
	}
}
