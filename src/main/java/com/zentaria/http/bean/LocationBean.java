/*
 * A location record that Gson fills for history rows and uploadLocation reads when posting; type
 * picks its view kind in a multi-type list.
 */
package com.zentaria.http.bean;

import com.foxcoon.view.entity.MultiItemEntity;

import org.json.JSONObject;

public class LocationBean implements MultiItemEntity {
    public String staffId;
    public String staffName;
    public String showSignTime;
    public String location;
    public double longitude;
    public double latitude;
    public int postStatus;
    public int type;
    /**
     * Writes showSignTime under the key "signTime"; put throws JSONException for a NaN or infinite
     * coordinate.
     */
    public JSONObject toJSONObject() throws Exception {
        JSONObject object = new JSONObject();
        object.put("staffId", staffId);
        object.put("staffName", staffName);
        object.put("signTime", showSignTime);
        object.put("location", location);
        object.put("longitude", longitude);
        object.put("latitude", latitude);
        object.put("postStatus", postStatus);
        return object;
    }
    @Override
    public int getItemType() {
        return type;
    }
}
