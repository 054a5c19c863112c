/*
 * Decides whether a menu channel should show an "updated" marker by comparing freshly fetched
 * indicator and splash-menu data with the copies that init loads from AppData. checkIndicator sets
 * a global change flag; checkSplashMenu, which is skipped once that flag is set, records a changed
 * or unchanged flag for each channel. hasUpdate reads these flags and persists a positive result
 * in XmlUtils under "<menuid>_indicator_update"; clearUpdate resets that stored key. init must run
 * first, and checkIndicator should run before checkSplashMenu.
 */
package com.drabetro.cloud.helper;

import android.content.Context;

import com.drabetro.cloud.base.AppData;
import com.drabetro.cloud.entities.IndicatorEntity;
import com.drabetro.cloud.entities.MenuChildEntity;
import com.drabetro.cloud.entities.MenuEntity;
import com.drabetro.cloud.entities.SplashMenuEntity;
import com.cmstopcloud.librarys.utils.XmlUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MenuUpdateTracker {

    /**
     * Once true, every channel with a submenu reports an update, whatever its per-channel flag
     * says.
     */
    private boolean menuChanged = false;

    /**
     * Channel menu id mapped to whether its submenu differs from the stored splash menu; it is
     * null until init runs.
     */
    private HashMap<Integer, Boolean> updateFlags;

    private SplashMenuEntity splashMenu;
    private IndicatorEntity indicator;

    private static MenuUpdateTracker instance;

    public static MenuUpdateTracker getInstance() {
        if (instance == null) {
            instance = new MenuUpdateTracker();
        }
        return instance;
    }

    public void init(Context context) {
        indicator = AppData.getInstance().getSubEntity(context);
        splashMenu = AppData.getInstance().getSplashMenuEntity(context);

        updateFlags = new HashMap<>();
        menuChanged = false;
    }

    /**
     * Menus without children or without a submenu never report an update.
     */
    public boolean hasUpdate(MenuEntity menuEntity, Context context) {
        if (menuEntity == null || !menuEntity.isHaschild() || menuEntity.getSubmenu() == null) {
            return false;
        }

        if (menuChanged) {
            return true;
        }

        Boolean update = updateFlags == null ? null : updateFlags.get(menuEntity.getMenuid());
        boolean flag = update != null && update;
        if (flag) {
            // The positive result is stored so the marker survives a restart until clearUpdate
            // resets it.
            XmlUtils.getInstance(context).saveKey(menuEntity.getMenuid() + "_indicator_update", true);
        }

        return flag || XmlUtils.getInstance(context).getKeyBooleanValue(menuEntity.getMenuid() + "_indicator_update", false);
    }

    /**
     * Only the stored key is reset; an in-memory flag of true is kept, so a later hasUpdate in the
     * same session stores true again.
     */
    public void clearUpdate(MenuEntity menuEntity, Context context) {
        if (menuEntity == null || !menuEntity.isHaschild() || menuEntity.getSubmenu() == null) {
            return;
        }
        XmlUtils.getInstance(context).saveKey(menuEntity.getMenuid() + "_indicator_update", false);
    }

    public void checkIndicator(IndicatorEntity newIndicatorEntity) {
        if (indicator == null || newIndicatorEntity == null) {
            return;
        }
        List<MenuChildEntity> allOldShareItem = collectShareItems(indicator);
        List<MenuChildEntity> allNewShareItem = collectShareItems(newIndicatorEntity);

        boolean sameShareList = isSameShareList(allOldShareItem, allNewShareItem);
        // Set on every call, so a later call with an unchanged list turns the global flag back
        // off.
        menuChanged = !sameShareList;
    }

    public void checkSplashMenu(SplashMenuEntity newMenuEntity) {
        // Without init, splashMenu is null and the method returns here, which keeps it from
        // reaching the null updateFlags.
        if (splashMenu == null || newMenuEntity == null || menuChanged) {
            return;
        }
        HashMap<Integer, List<MenuChildEntity>> oldMenu = buildSubmenuMap(splashMenu);
        HashMap<Integer, List<MenuChildEntity>> newMenu = buildSubmenuMap(newMenuEntity);

        // Only channels in the new menu are visited, so channels that were removed keep whatever
        // flag they had.
        for (Integer chanelId : newMenu.keySet()) {
            List<MenuChildEntity> oldSubMenu = oldMenu.get(chanelId);
            List<MenuChildEntity> newSubMenu = newMenu.get(chanelId);
            if (isSameShareList(oldSubMenu, newSubMenu)) {
                updateFlags.put(chanelId, false);
            } else {
                updateFlags.put(chanelId, true);
            }
        }
    }

    /**
     * Compares by count and membership, not order. Duplicates are not matched one to one: old [X,
     * X] against new [X, Y] counts as equal.
     */
    private boolean isSameShareList(List<MenuChildEntity> oldMenuList, List<MenuChildEntity> newMenuList) {
        // a menu missing from the old list counts as changed
        if (oldMenuList == null || oldMenuList.size() != newMenuList.size()) {
            return false;
        }
        for (MenuChildEntity menuChildEntity1 : oldMenuList) {
            boolean found = false;
            for (MenuChildEntity menuChildEntity2 : newMenuList) {
                if (isSameChild(menuChildEntity1, menuChildEntity2)) {
                    found = true;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only siteid and menuid are compared; any other field may differ and the children still count
     * as equal.
     */
    private boolean isSameChild(MenuChildEntity oldMenuChildEntity, MenuChildEntity newMenuChildEntity) {
        if (oldMenuChildEntity.getSiteid() != newMenuChildEntity.getSiteid() ||
                oldMenuChildEntity.getMenuid() != newMenuChildEntity.getMenuid()) {
            return false;
        }
        return true;
    }

    /**
     * Channels without children or without a submenu are left out, so checkSplashMenu never flags
     * them.
     */
    private HashMap<Integer, List<MenuChildEntity>> buildSubmenuMap(SplashMenuEntity splashMenuEntity) {
        HashMap<Integer, List<MenuChildEntity>> newMenu = new HashMap<>();

        if (splashMenuEntity == null || splashMenuEntity.getMenu() == null) {
            return newMenu;
        }
        List<MenuEntity> menuList = splashMenuEntity.getMenu();
        for (MenuEntity menuEntity : menuList) {
            if (menuEntity.isHaschild() && menuEntity.getSubmenu() != null) {
                newMenu.put(menuEntity.getMenuid(), menuEntity.getSubmenu());
            }
        }
        return newMenu;
    }

    /**
     * Flattens the recommend list and every indicator's children into one list, so an item moving
     * between groups does not count as a change.
     */
    private List<MenuChildEntity> collectShareItems(IndicatorEntity indicatorEntity) {
        List<MenuChildEntity> allShareItem = new ArrayList<>();

        if (indicatorEntity == null) {
            return allShareItem;
        }

        if (indicatorEntity.getRecommend() != null) {
            allShareItem.addAll(indicatorEntity.getRecommend());
        }
        if (indicatorEntity.getList() != null) {
            for (IndicatorEntity.Indicator indicator : indicatorEntity.getList()) {
                allShareItem.addAll(indicator.getChildren());
            }
        }
        return allShareItem;
    }
}
