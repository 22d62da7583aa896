/*
 * Sets a confirmation message on success (ret 0); failures keep whatever msg the base parse
 * produced.
 */
package com.zallavik.pinche.businesshandler.result;

import com.zallavik.pinche.PincheApp;
import com.zallavik.pinche.R;

public class SuggestionResultParser extends BaseResultParser{

	
	@Override
	public void parseHandleResult(String jsonData) {
		super.parseHandleResult(jsonData);
		if(ret == 0){
			msg = PincheApp.res.getString(R.string.suggestion_oked);
		}
	}
}
