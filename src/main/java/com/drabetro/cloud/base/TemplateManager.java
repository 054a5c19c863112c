package com.drabetro.cloud.base;

import android.content.Context;

import com.drabetro.cloud.entities.SplashStartEntity;

/**
 * The display choices of the start data: the home template (4 is the card home), the page
 * navigation type handed to article pages, and the API version of uploads.
 */
public class TemplateManager {
    /** The home template id of the start data, 0 when it names none. */
    public static int getTemplates(Context context) {
        SplashStartEntity.Display display = display(context);
        if (display == null || display.getStyle() == null || display.getStyle().getTemplates() == null) {
            return 0;
        }
        return display.getStyle().getTemplates().getId();
    }

    /** The navigation type of the start data, 0 when it names none. */
    public static int getNavType(Context context) {
        SplashStartEntity.Display display = display(context);
        if (display == null || display.getStyle() == null) {
            return 0;
        }
        return display.getStyle().getNav_type();
    }

    /** The API version the server asks for, 1 when the start data names none. */
    public static int getApiVersion(Context context) {
        SplashStartEntity entity = AppData.getInstance().getSplashStartEntity(context);
        if (entity == null || entity.getConfig() == null || entity.getConfig().getGlobal() == null
                || entity.getConfig().getGlobal().getApi_version() <= 0) {
            return 1;
        }
        return entity.getConfig().getGlobal().getApi_version();
    }

    private static SplashStartEntity.Display display(Context context) {
        SplashStartEntity entity = AppData.getInstance().getSplashStartEntity(context);
        return entity == null ? null : entity.getDisplay();
    }
}
