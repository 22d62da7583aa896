/*
 * Defers entirely to the base result parsing; no GPS-specific codes are mapped.
 */
package com.zallavik.pinche.businesshandler.result;

/**
 * 更新用户GPS坐标结果解析
 */
public class UpdateGPSResultParser extends BaseResultParser {

	@Override
	public void parseHandleResult(String resultJsonstr) {
		super.parseHandleResult(resultJsonstr);
	}
}
