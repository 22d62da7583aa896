/*
 * Maps evaluation reply codes 1 through 5 to localized strings from grade_error through evaluated.
 * Any other positive code keeps the base msg, and a success reply leaves msg as the server sent
 * it.
 */
package com.zallavik.pinche.businesshandler.result;

import com.zallavik.pinche.PincheApp;
import com.zallavik.pinche.R;

public class EvaluateResultParser extends BaseResultParser {

	@Override
	public void parseHandleResult(String jsonData) {
		super.parseHandleResult(jsonData);
		if (ret > 0) {
			switch (ret) {
			case 1:
				msg = PincheApp.res.getString(R.string.grade_error);
				break;
			case 2:
				msg = PincheApp.res.getString(R.string.evaluated_user_exist);
				break;
			case 3:
				msg = PincheApp.res.getString(R.string.no_join_not_eval);
				break;
			case 4:
				msg = PincheApp.res.getString(R.string.uncheckticket_unevalute);
				break;
			case 5:
				msg = PincheApp.res.getString(R.string.evaluated);
				break;
			}
		}
	}

}
