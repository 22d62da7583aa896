/*
 * Turns failure codes into messages: ret 1 means the carpooling entry is missing, and any other
 * positive ret gives the state-error message.
 */
package com.zallavik.pinche.businesshandler.result;

import com.zallavik.pinche.PincheApp;
import com.zallavik.pinche.R;

public class RemoveLineJoinResultParser extends BaseResultParser {

	@Override
	public void parseHandleResult(String jsonData) {
		super.parseHandleResult(jsonData);
		if(ret > 0){
			if(ret == 1){
				msg = PincheApp.res.getString(R.string.carpooling_no_exist);
			}else {
				msg = PincheApp.res.getString(R.string.delete_carpooling_state_error);
			}
		}
	}

}
