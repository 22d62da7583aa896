/*
 * Turns a car-info response into one CarInfo. A ret of 0 with a non-null result copies each field
 * that is present, including a picture list built by getPictures. A positive ret sets the
 * car_no_exit message instead.
 */
package com.zallavik.pinche.businesshandler.result;

import com.zallavik.pinche.PincheApp;
import com.zallavik.pinche.PincheException;
import com.zallavik.pinche.R;
import com.zallavik.pinche.models.CarInfo;
import com.zallavik.pinche.models.CarPictureInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryCarInfoResultParser extends BaseResultParser {
	/**
	 * Left unchanged, so null on a fresh parser, unless ret is 0 and result is present.
	 */
	private CarInfo carInfo;

	public CarInfo getCarInfo() {
		return carInfo;
	}

	@Override
	public void parseHandleResult(String jsonData) {
		super.parseHandleResult(jsonData);
		if (ret == 0 && !jsonObject.isNull("result")) {
			try {
				carInfo = new CarInfo();
				JSONObject jo = jsonObject.getJSONObject("result");
				// Each field is copied only when its key is present and non-null. Absent keys keep
				// CarInfo's defaults instead of failing the parse.
				if (!jo.isNull("model")) {
					carInfo.setModel(jo.getString("model"));
				}
				if (!jo.isNull("carno")) {
					carInfo.setCarno(jo.getString("carno"));
				}
				if (!jo.isNull("vinno")) {
					carInfo.setVinno(jo.getString("vinno"));
				}
				if (!jo.isNull("engineno")) {
					carInfo.setEngineno(jo.getString("engineno"));
				}
				if (!jo.isNull("description")) {
					carInfo.setDescription(jo.getString("description"));
				}
				if (!jo.isNull("pictures")) {
					carInfo.setPictures(getPictures(jo.getJSONArray("pictures")));
				}
				if (!jo.isNull("status")) {
					carInfo.setStatus(jo.getInt("status"));
				}
				if (!jo.isNull("reason")) {
					carInfo.setReason(jo.getString("reason"));
				}
			} catch (JSONException e) {
				throw new PincheException(e);
			}
		} else if (ret > 0) {
			msg = PincheApp.res.getString(R.string.car_no_exit);
		}
	}
	
	/**
	 * Converts the pictures array into CarPictureInfo items; both id and url are required in each
	 * element. It returns null rather than an empty list when the array is empty, so the picture
	 * list set on CarInfo can be null.
	 */
	private ArrayList<CarPictureInfo> getPictures(JSONArray jsonArray) {
		if (jsonArray != null && jsonArray.length() > 0) {
			int len = jsonArray.length();
			ArrayList<CarPictureInfo> list = new ArrayList<CarPictureInfo>();
			JSONObject jo;
			CarPictureInfo picture;
			for (int i = 0; i < len; i++) {
				try {
					jo = (JSONObject) jsonArray.get(i);
					picture = new CarPictureInfo();
					picture.setId(jo.getInt("id"));
					picture.setUrl(jo.getString("url"));
					list.add(picture);
				} catch (JSONException e) {
					throw new PincheException(e);
				}
			}
			return list;
		}
		return null;
	}
}
