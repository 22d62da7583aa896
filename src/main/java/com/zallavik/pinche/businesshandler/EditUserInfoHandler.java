/*
 * Updates the user's profile at edit_user_info with multipart posts carrying the session cookie
 * over https. A portrait is sent as a byte-array file part named portrait; other fields go as text
 * parts.
 */
package com.zallavik.pinche.businesshandler;

import java.util.HashMap;
import java.util.Map;

// 个人信息维护
public class EditUserInfoHandler extends BaseBusinessHandler {

    // 个人头像维护
    public String uploadPortrait(byte[] data, String filename) {
        String[] imageInfo = { "portrait", filename };

        return handleHttpRequest("edit_user_info", null, data, imageInfo, true,
                false);
    }

    // 个人信息维护
    public String editUserInfo(String key, String value) {
        Map<String, String> data = new HashMap<String, String>();

        data.put(key, value);

        // A null file with an empty key selects the File overload and adds only the text part.
        return handleHttpRequest("edit_user_info", data, null, "", true, false);
    }

    public String editUserInfo(String key, String value, double lat, double lng) {
        Map<String, String> data = new HashMap<String, String>();

        data.put(key, value);

        // An address edit adds addrlat and addrlng; any other key gets complat and complng
        // alongside it.
        if (key.equals("address")) {
            data.put("addrlat", String.valueOf(lat));
            data.put("addrlng", String.valueOf(lng));
        } else {
            data.put("complat", String.valueOf(lat));
            data.put("complng", String.valueOf(lng));
        }

        return handleHttpRequest("edit_user_info", data, null, "", true, false);
    }

}
