/*
 * Converts a result array into CarpoolingRemindInfo entries, each with an optional join id, start,
 * end and start time. On success crInfos holds one entry per element in array order. A positive
 * ret sets msg and leaves the list null.
 */
package com.zallavik.pinche.businesshandler.result;

import com.zallavik.pinche.PincheApp;
import com.zallavik.pinche.PincheException;
import com.zallavik.pinche.R;
import com.zallavik.pinche.models.CarpoolingRemindInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryUnremindCarpoolingResultParser extends BaseResultParser{

	private List<CarpoolingRemindInfo> crInfos;
	
	
	public List<CarpoolingRemindInfo> getCrInfos() {
		return crInfos;
	}


	@Override
	public void parseHandleResult(String jsonData) {
		super.parseHandleResult(jsonData);
		
		if(ret == 0 && !jsonObject.isNull("result")){
			try {
				JSONArray ja = jsonObject.getJSONArray("result");
				int len = ja.length();
				// Every element yields an entry, even one with none of the four keys, so a
				// completed parse gives a list as long as the array.
				crInfos = new ArrayList<CarpoolingRemindInfo>();
				for(int i=0 ; i < len;i++){
					// getJSONObject throws for a non-object element, which becomes a
					// PincheException.
					JSONObject jo = ja.getJSONObject(i);
					CarpoolingRemindInfo crInfo = new CarpoolingRemindInfo();
					if(!jo.isNull("join")){
						crInfo.setJoin(jo.getLong("join"));
					}
					if(!jo.isNull("start")){
						crInfo.setStart(jo.getString("start"));
					}
					if(!jo.isNull("end")){
						crInfo.setEnd(jo.getString("end"));
					}
					if(!jo.isNull("starttime")){
						crInfo.setStarttime(jo.getString("starttime"));
					}
					crInfos.add(crInfo);
				}
			} catch (JSONException e) {
				throw new PincheException(e);
			}
		}else if (ret > 0){
			msg = PincheApp.res.getString(R.string.no_unremind_carpooling);
		}
	}
}
