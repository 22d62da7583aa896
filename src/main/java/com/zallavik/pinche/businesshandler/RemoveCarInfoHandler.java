/*
 * Posts an empty body to "remove_car_info" and returns the reply.
 */
package com.zallavik.pinche.businesshandler;

public class RemoveCarInfoHandler extends BaseBusinessHandler {
	public String romveCarInfo() {
		return handleHttpRequest("remove_car_info", "", true, false);
	}
}
