/*
 * Serves the page's location requests. sendLocationInfo turns whatever the LocationUtils singleton
 * returns from getLocation into a locationGetInfo reply, posted as message 200 on the shared
 * Handler, with state false when that location is null. openMap opens the navigation map activity
 * for the given coordinates and address.
 */
package com.drabetro.cloud.jsbridge;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.drabetro.cloud.activities.NavMapActivity;
import com.drabetro.cloud.entities.JsSdkEntity;
import com.drabetro.cloud.entities.JsSdkLocationEntity;
import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.cmstopcloud.librarys.utils.FastJsonTools;
import com.cmstopcloud.librarys.utils.LocationUtils;
import com.tencent.map.geolocation.TencentLocation;

/**
 * 处理地图定位相关的交互
 */
public class LocationJsHandler {
    private Activity activity;
    private Handler callbackHandler;


    public LocationJsHandler(Activity activity, Handler callbackHandler) {
        this.activity = activity;
        this.callbackHandler = callbackHandler;
    }

    public void sendLocationInfo() {
        TencentLocation location = LocationUtils.getInstance().getLocation();
        JsSdkEntity<JsSdkLocationEntity> jsSdkEntity = new JsSdkEntity<>();
        jsSdkEntity.setMethod("locationGetInfo");
        JsSdkLocationEntity sdkLocationEntity = new JsSdkLocationEntity();
        if (null == location) {
            sdkLocationEntity.setState(false);
        } else {
            sdkLocationEntity.setState(true);
            JsSdkLocationEntity.JSLocation jsLocation = new JsSdkLocationEntity.JSLocation();
            jsLocation.setLatitude(location.getLatitude());
            jsLocation.setLongitude(location.getLongitude());
            jsLocation.setCountry(location.getNation());
            jsLocation.setArea(location.getDistrict());
            jsLocation.setCity(location.getCity());
            // The address is a plain concatenation of nation, province, city, district, town,
            // village, street and street number with no separators, so a null field appears as the
            // text null.
            jsLocation.setAddress(location.getNation() + location.getProvince() + location.getCity()
                    + location.getDistrict() + location.getTown()
                    + location.getVillage() + location.getStreet()
                    + location.getStreetNo());
            sdkLocationEntity.setData(jsLocation);
        }
        jsSdkEntity.setData(sdkLocationEntity);
        try {
            String resultJson = FastJsonTools.createJsonString(jsSdkEntity);
            Message message = callbackHandler.obtainMessage();
            message.what = 200;
            message.obj = resultJson;
            callbackHandler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The coordinates and address travel as intent extras named latitude, longitude and address,
     * and the transition animation is set right after startActivity.
     */
    public void openMap(double lat, double lng, String address) {
        Intent intent = new Intent(activity, NavMapActivity.class);
        intent.putExtra("latitude", lat);
        intent.putExtra("longitude", lng);
        intent.putExtra("address", address);
        activity.startActivity(intent);
        AnimationUtil.setAcitiityAnimation(activity, 0);
    }

}
