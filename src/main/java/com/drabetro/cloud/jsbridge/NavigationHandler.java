/*
 * Opens app screens from plain arguments, each method filling a MenuEntity or NewItem and starting
 * the target activity from the held Activity. Every method ends by calling
 * AnimationUtil.setAcitiityAnimation with 0 so all launches share one transition. The
 * ServerActivity and link methods pass a MenuEntity under "MenuEntity". The live, picture and news
 * methods pass a NewItem, which the picture and news methods first wrap in a one-element
 * NewsItemEntity list. The methods share no state beyond the activity, so they can be called in
 * any order.
 */
package com.drabetro.cloud.jsbridge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.drabetro.cloud.activities.DetailLiveActivity;
import com.drabetro.cloud.activities.DetailPicItemActivity;
import com.drabetro.cloud.activities.FindNewsContainersActivity;
import com.drabetro.cloud.activities.LinkActivity;
import com.drabetro.cloud.activities.ServerActivity;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.entities.MenuEntity;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.NewsItemEntity;
import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.wondertek.cj_yun.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 移动端新闻专区/页面跳转
 */
public class NavigationHandler {

    private Activity activity;
    private Handler handler;

    public NavigationHandler(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    /**
     * Builds a MenuEntity of type "app" with appid 210 and opens ServerActivity with it; the two
     * methods after this one do the same with appids 10002 and 10018, and the name argument
     * becomes the entity's name.
     */
    public void openServerApp210(String name) {
        MenuEntity entity = new MenuEntity();
        entity.setName(name);
        entity.setType("app");
        entity.setAppid(210);
        Intent intent = new Intent(activity, ServerActivity.class);
        intent.putExtra("MenuEntity", entity);
        activity.startActivity(intent);
        AnimationUtil.setAcitiityAnimation(activity, 0);
    }

    public void openServerApp10002(String name) {
        MenuEntity entity = new MenuEntity();
        entity.setName(name);
        entity.setType("app");
        entity.setAppid(10002);
        Intent intent = new Intent(activity, ServerActivity.class);
        intent.putExtra("MenuEntity", entity);
        activity.startActivity(intent);
        AnimationUtil.setAcitiityAnimation(activity, 0);
    }

    public void openServerApp10018(String name) {
        MenuEntity entity = new MenuEntity();
        entity.setName(name);
        entity.setType("app");
        entity.setAppid(10018);
        Intent intent = new Intent(activity, ServerActivity.class);
        intent.putExtra("MenuEntity", entity);
        activity.startActivity(intent);
        AnimationUtil.setAcitiityAnimation(activity, 0);
    }

    /**
     * Same ServerActivity launch as the app methods, but the entity is typed "stream" and no appid
     * is set on it.
     */
    public void openStreamServer(String name, int sId) {
        MenuEntity entity = new MenuEntity();
        entity.setName(name);
        entity.setType("stream");
        Intent intent = new Intent(activity, ServerActivity.class);
        intent.putExtra("MenuEntity", entity);
        activity.startActivity(intent);
        AnimationUtil.setAcitiityAnimation(activity, 0);
    }

    public void openLinkMenu(String name, String url) {
        MenuEntity entity = new MenuEntity();
        // When the name equals the localized R.string.two_wei text, the entity becomes the same
        // "app"/10018 entry that openServerApp10018 builds; any other name gives a plain "link"
        // entity. The url is set in both cases.
        if (activity.getString(R.string.two_wei).equals(name)) {
            entity.setAppid(10018);
            entity.setType("app");
        } else {
            entity.setType("link");
        }
        entity.setName(name);
        entity.setUrl(url);
        Intent intent;
        // The target depends on the caller: from a FindNewsContainersActivity this opens
        // LinkActivity, and from any other activity it opens FindNewsContainersActivity.
        if (activity instanceof FindNewsContainersActivity) {
            intent = new Intent(activity, LinkActivity.class);
        } else {
            intent = new Intent(activity, FindNewsContainersActivity.class);
        }
        // The url and name travel both inside the entity and as separate "url" and "title" extras,
        // so the target finds them whichever way it reads them.
        intent.putExtra("MenuEntity", entity);
        intent.putExtra("url", url);
        intent.putExtra("title", name);
        activity.startActivity(intent);
        AnimationUtil.setAcitiityAnimation(activity, 0);
    }

    /**
     * 直播详情页
     */
    public void openLiveDetail(String contentId, String title, String siteId) {
        NewItem entity = new NewItem();
        entity.setContentid(contentId);
        entity.setTitle(title);
        entity.setSiteid(siteId);
        // The appid is fixed at 11 and the NewItem itself is the "entity" extra, unlike the
        // picture and news methods, which wrap the item in a NewsItemEntity.
        entity.setAppid(11);
        Intent intent = new Intent(activity, DetailLiveActivity.class);
        intent.putExtra("entity", entity);
        activity.startActivity(intent);
        AnimationUtil.setAcitiityAnimation(activity, 0);
    }

    /**
     * 图集详情页面
     */
    public void openPicItemDetail(String siteId, String contentId) {
        NewItem entity = new NewItem();
        entity.setAppid(2);
        entity.setSiteid(siteId);
        entity.setContentid(contentId);
        // Read back from the entity just set, so modeID is always 2 here; it is stored in the
        // bundle next to the wrapped entity.
        int modeID = entity.getAppid();
        // Wraps the single item as a one-element list at position 0, the form passed to
        // DetailPicItemActivity under "entity".
        NewsItemEntity newsItemEntity = new NewsItemEntity();
        List<NewItem> lists = new ArrayList<>();
        lists.add(entity);
        newsItemEntity.setPosition(0);
        newsItemEntity.setLists(lists);
        Bundle b = new Bundle();
        b.putSerializable("entity", newsItemEntity);
        Intent intent = new Intent();
        intent.setClass(activity, DetailPicItemActivity.class);
        b.putInt("modeID", modeID);
        intent.putExtras(b);
        activity.startActivity(intent);
        AnimationUtil.setAcitiityAnimation(activity, 0);
    }

    /**
     * Wraps the item the same way, then lets ActivityUtils.startNewsDetailActivity start the
     * screen, passing it newItem's appid; newItem must not be null because getAppid is called on
     * it.
     */
    public void openNewsDetail(NewItem newItem) {
        NewsItemEntity newsItemEntity = new NewsItemEntity();
        List<NewItem> lists = new ArrayList<>();
        lists.add(newItem);
        newsItemEntity.setLists(lists);
        newsItemEntity.setPosition(0);
        Bundle bundle = new Bundle();
        bundle.putSerializable("entity", newsItemEntity);
        Intent intent = new Intent();
        ActivityUtils.startNewsDetailActivity(activity, newItem.getAppid(), intent, bundle, newItem, true);
    }
}
