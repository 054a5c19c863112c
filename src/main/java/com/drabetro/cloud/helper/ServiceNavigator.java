/*
 * Opens a service screen from a name, a service key ("from") and a "local" flag. For local
 * services the key is looked up in a map parsed from the service_list XML resource, and the target
 * class is started directly when it is an activity type the app knows. Otherwise the request is
 * wrapped for PersonalToActivity or NewServiceActivity. Both routes apply the same transition
 * animation.
 */
package com.drabetro.cloud.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.support.v4.app.FragmentActivity;

import com.drabetro.cloud.activities.NewServiceActivity;
import com.drabetro.cloud.activities.PersonalToActivity;
import com.drabetro.cloud.base.BaseActivity;
import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.cmstopcloud.librarys.utils.ToastUtils;
import com.wondertek.cj_yun.R;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

public class ServiceNavigator {

	public static void jump(Activity activity, String name, String from, String local, boolean isService) {
		// Only the exact string "true" selects the local route; null or any other value falls
		// through to the wrapped screens.
		if ("true".equals(local)) {
			// The XML resource is parsed again on every local jump.
			HashMap<String, String> map = loadServiceMap(activity);
			String classname = map.get(from);

			if (classname != null) {
				try {
					// Creates an instance of the class, up to twice, just to test its type; any
					// failure, such as a missing class or a constructor that throws, ends in the
					// catch and nothing is started.
					if (Class.forName(classname).newInstance() instanceof BaseActivity
							|| Class.forName(classname).newInstance() instanceof FragmentActivity) {
						Intent intent = new Intent(activity, Class.forName(classname));
						intent.putExtra("name", name);
						activity.startActivity(intent);
					} else {
						// Classes that are neither BaseActivity nor FragmentActivity are handed to
						// PersonalToActivity by class name rather than started here.
						Intent intent = new Intent(activity, PersonalToActivity.class);
						intent.putExtra("local", local);
						intent.putExtra("classname", classname);
						intent.putExtra("name", name);
						activity.startActivity(intent);
					}
					AnimationUtil.setAcitiityAnimation(activity, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// A key absent from the map only shows the request-failed toast.
				ToastUtils.show(activity, activity.getString(R.string.requestfail));
			}
		} else {
			// The raw key, not a class name, is passed on, and the receiving activity resolves it.
			Intent intent = new Intent(activity, isService ? NewServiceActivity.class : PersonalToActivity.class);
			intent.putExtra("local", local);
			intent.putExtra("from", from);
			intent.putExtra("name", name);
			activity.startActivity(intent);
			AnimationUtil.setAcitiityAnimation(activity, 0);
		}
	}

	/**
	 * Maps attribute 0 to attribute 1 of every start tag whose name ends with "service", so the
	 * order of attributes in the XML decides the key and the value.
	 */
	public static HashMap<String, String> loadServiceMap(Context context) {
		HashMap<String, String> map = new HashMap<>();
		XmlResourceParser xrp = context.getResources().getXml(R.xml.service_list);
		try {
			while (xrp.getEventType() != XmlResourceParser.END_DOCUMENT) {
				if (xrp.getEventType() == XmlResourceParser.START_TAG) {
					if (xrp.getName().endsWith("service")) {
						map.put(xrp.getAttributeValue(0), xrp.getAttributeValue(1));
					}
				} else if (xrp.getEventType() == XmlResourceParser.END_TAG) {

				} else if (xrp.getEventType() == XmlResourceParser.TEXT) {

				}
				// The parser moves forward on every event type, including the empty branches
				// above, which is what lets the loop reach END_DOCUMENT.
				xrp.next();
			}
		} catch (XmlPullParserException e) {
			// A parse or read error stops the loop but still returns the entries collected so far.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			xrp.close();
		}
		return map;
	}
}
