package com.drabetro.cloud.base;

import android.content.Context;

import com.cmstopcloud.librarys.utils.FastJsonTools;
import com.cmstopcloud.librarys.utils.StringUtils;
import com.cmstopcloud.librarys.utils.XmlUtils;
import com.drabetro.cloud.entities.AccountEntity;

/**
 * The signed-in member, kept as JSON in the app's settings.
 */
public class AccountUtils {
    private static final String ACCOUNT_KEY = "account_entity";

    /** The signed-in member, or null when nobody is signed in. */
    public static AccountEntity getAccountEntity(Context context) {
        String json = XmlUtils.getInstance(context).getKeyStringValue(ACCOUNT_KEY, "");
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        try {
            return FastJsonTools.createJsonBean(json, AccountEntity.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Keeps the member as the signed-in one; null signs out. */
    public static void setAccountEntity(Context context, AccountEntity entity) {
        if (entity == null) {
            XmlUtils.getInstance(context).removeKey(ACCOUNT_KEY);
        } else {
            XmlUtils.getInstance(context).saveKey(ACCOUNT_KEY, FastJsonTools.createJsonString(entity));
        }
    }

    /** The signed-in member's id, "" when nobody is signed in. */
    public static String getMemberId(Context context) {
        AccountEntity entity = getAccountEntity(context);
        return entity == null || entity.getMemberid() == null ? "" : entity.getMemberid();
    }

    public static boolean isLogin(Context context) {
        return !StringUtils.isEmpty(getMemberId(context));
    }
}
