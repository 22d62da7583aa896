/*
 * Parses a user profile response into a UserInfo. On ret 0 with a result object, it requires
 * mobile, nickname, sex and birth. It then copies each optional contact, profile, rating and
 * coordinate field only when present and non-null. A positive ret sets msg to the missing-user
 * string and leaves user null. main runs the parser on a sample response.
 */
package com.zallavik.pinche.businesshandler.result;

import com.zallavik.pinche.PincheApp;
import com.zallavik.pinche.PincheException;
import com.zallavik.pinche.R;
import com.zallavik.pinche.models.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryUserInfoResultParser extends BaseResultParser {
	private UserInfo user;

	public UserInfo getUser() {
		return user;
	}

	@Override
	public void parseHandleResult(String jsonData) {
		super.parseHandleResult(jsonData);
		if (ret == 0 && !jsonObject.isNull("result")) {
			try {
				JSONObject jo = jsonObject.getJSONObject("result");
				user = new UserInfo();
				// user is assigned before these reads, so a failure here leaves a partly filled
				// UserInfo in the field while PincheException propagates.
				user.setMobile(jo.getString("mobile"));
				user.setNickname(jo.getString("nickname"));
				user.setSex(jo.getString("sex"));
				user.setBirth(jo.getString("birth"));
				if(!jo.isNull("portrait")){
					user.setPortrait(jo.getString("portrait"));
				}
				if(!jo.isNull("address")){
					user.setAddress(jo.getString("address"));
				}
				if(!jo.isNull("company")){
					user.setCompany(jo.getString("company"));
				}
				if(!jo.isNull("introduction")){
					user.setIntroduction(jo.getString("introduction"));
				}
				if(!jo.isNull("drive_age")){
					user.setDriveAge(jo.getInt("drive_age"));
				}
				if(!jo.isNull("email")){
					user.setEmail(jo.getString("email"));
				}
				if(!jo.isNull("wechat")){
					user.setWechat(jo.getString("wechat"));
				}
				if(!jo.isNull("qq")){
					user.setQq(jo.getString("qq"));
				}
				if(!jo.isNull("grade")){
					user.setGrade(jo.getDouble("grade"));
				}
				// Address and company coordinates are kept as separate doubles; absent ones leave
				// the UserInfo defaults in place.
				if(!jo.isNull("addrlat")){
                    user.setAddrlat(jo.getDouble("addrlat"));
                }
                if(!jo.isNull("addrlng")){
                    user.setAddrlng(jo.getDouble("addrlng"));
                }
                if(!jo.isNull("complat")){
                    user.setComplat(jo.getDouble("complat"));
                }
                if(!jo.isNull("complng")){
                    user.setComplng(jo.getDouble("complng"));
                }
			} catch (JSONException e) {
				throw new PincheException(e);
			}
		}else if(ret > 0){
			msg = PincheApp.res.getString(R.string.user_no_exit);
		}
	}
	
	/**
	 * Builds a parser, feeds it the embedded sample and prints the user; getUser would be null
	 * here if the sample's ret were positive.
	 */
	public static void main(String[] args) {
		String s="{\"ret\":0,\"result\":{\"grade\":0,\"nickname\":\"测试用户\",\"sex\":\"male\",\"email\":null,\"wechat\":null,\"mobile\":13800000000,\"introduction\":null,\"company\":null,\"address\":null,\"birth\":null,\"drive_age\":6,\"portrait\":\"\\/upload\\/23f9938379cf3198e52b433636090565.jpg\"}}";
		QueryUserInfoResultParser result = new QueryUserInfoResultParser();
		result.parseHandleResult(s);
		System.out.println(result.getUser().toString());
	}
}
