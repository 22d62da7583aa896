/*
 * Collects registration fields through setters, then regsiter() sends them with the portrait bytes
 * in one register call through handleHttpsRequest. The setters must be called before regsiter();
 * any field left unset goes into the form map as null.
 */
package com.zallavik.pinche.businesshandler;

import java.util.HashMap;
import java.util.Map;

// 用户注册
public class RegsiterHandler extends BaseBusinessHandler {

	private String mobile;

	private String code;

	private String sex;

	private String birth;

	private String nickname;

	private String password;

	private String fileName;

	private byte[] portrait;

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setBirth(String birth) {
		this.birth = birth;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setPortrait(byte[] portrait) {
		this.portrait = portrait;
	}

	// 用户注册，带头像；成功后保存会话
	public String regsiter() {
		Map<String, String> data = new HashMap<String, String>();

		data.put("mobile", mobile);
		data.put("code", code);
		data.put("password", password);
		data.put("nickname", nickname);
		data.put("sex", sex);
		data.put("birth", birth);

		// Pairs the form field name portrait with the upload's file name for the image bytes
		// passed alongside.
		String[] imageInfo = { "portrait", fileName };

		return handleHttpsRequest("register", data, portrait, imageInfo, false,
				true);
	}
}
