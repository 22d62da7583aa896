/*
 * Maps the positive result codes of a watch-driver response to localized messages after base
 * parsing: 1 means the driver does not exist and 2 means the driver is already watched.
 */
package com.zallavik.pinche.businesshandler.result;

import com.zallavik.pinche.PincheApp;
import com.zallavik.pinche.R;

/**
 * 关注司机结果解析
 * 
 * 错误码定义 1 司机不存在 2 已关注
 */
public class WatchDriverResultParser extends BaseResultParser {

	@Override
	public void parseHandleResult(String resultJsonstr) {
		super.parseHandleResult(resultJsonstr);
		// Only codes 1 and 2 replace the message; any other positive or non-positive code keeps
		// whatever the base parser set.
		if (this.ret > 0) {
			switch (this.ret) {
			case 1:
				this.msg = PincheApp.res.getString(R.string.driver_no_exist);
				break;
			case 2:
				this.msg = PincheApp.res.getString(R.string.driver_watched);
				break;
			default:
				break;
			}
		}
	}
}
