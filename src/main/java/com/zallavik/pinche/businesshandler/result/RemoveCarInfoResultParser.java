/*
 * Maps ret 1 to the car-missing message; other positive codes and ret 0 leave msg unchanged by
 * this class.
 */
package com.zallavik.pinche.businesshandler.result;

import com.zallavik.pinche.PincheApp;
import com.zallavik.pinche.R;

public class RemoveCarInfoResultParser extends BaseResultParser {

	@Override
	public void parseHandleResult(String jsonData) {
		super.parseHandleResult(jsonData);
		if(ret > 0){
			if(ret == 1){
				msg = PincheApp.res.getString(R.string.car_no_exit);
			}
		}
	}
}
