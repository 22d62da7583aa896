/*
 * Maps join-line codes 1, 2 and 3 to the join_line_no_exist, seat_not_enough and repeat_join
 * strings after the base parse, while other positive codes keep the base msg.
 */
package com.zallavik.pinche.businesshandler.result;

import com.zallavik.pinche.PincheApp;
import com.zallavik.pinche.R;

public class JoinLineResultParser extends BaseResultParser {

    @Override
    public void parseHandleResult(String jsonData) {
        super.parseHandleResult(jsonData);
        if (ret > 0) {
            if (ret == 1) {
                msg = PincheApp.res.getString(R.string.join_line_no_exist);
            } else if (ret == 2) {
                msg = PincheApp.res.getString(R.string.seat_not_enough);
            } else if (ret == 3) {
                msg = PincheApp.res.getString(R.string.repeat_join);
            }
        }
    }
}
