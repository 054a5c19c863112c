/*
 * Lists the start menu's entries from the fourth on and opens the tapped one in another screen.
 * initData copies those entries into menus, and initView turns them into a list of names in the
 * same order, so a row's position is also its index into menus. onItemClick uses that index to
 * pick the entry it sends as the "MenuEntity" extra.
 */
package com.drabetro.cloud.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.drabetro.cloud.activities.FindNewsContainersActivity;
import com.drabetro.cloud.base.AppData;
import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.entities.MenuEntity;
import com.drabetro.cloud.entities.SplashMenuEntity;
import com.wondertek.cj_yun.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The "find" tab, shown when there are more menus than tabs: the menus past the third, by name.
 * A tap opens the menu in FindNewsContainersActivity.
 */
public class FindFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Filled once in initData and only ever added to, so its order matches the names shown.
     */
    private final List<MenuEntity> menus = new ArrayList<>();

    @Override
    public void onClick(View v) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_find;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        SplashMenuEntity splashMenu = AppData.getInstance().getSplashMenuEntity(currentActivity);
        // With no start menu stored or no menu list, menus stays empty and the list shows no rows.
        if (splashMenu != null && splashMenu.getMenu() != null) {
            // Starts at index 3, skipping the first three entries; with three or fewer entries the
            // loop does not run. Example: five entries give menus the entries at 3 and 4.
            for (int i = 3; i < splashMenu.getMenu().size(); i++) {
                menus.add(splashMenu.getMenu().get(i));
            }
        }
    }

    @Override
    protected void initView(View view) {
        List<String> names = new ArrayList<>();
        for (MenuEntity menu : menus) {
            names.add(menu.getName());
        }
        ListView listView = (ListView) findView(R.id.find_listview);
        listView.setAdapter(new ArrayAdapter<>(currentActivity, R.layout.adp_find_item, R.id.find_item_name, names));
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void afterViewInit() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(currentActivity, FindNewsContainersActivity.class);
        // The entry travels as the "MenuEntity" extra, so MenuEntity must be Serializable or
        // Parcelable for putExtra to accept it.
        intent.putExtra("MenuEntity", menus.get(position));
        startActivity(intent);
        AnimationUtil.setAcitiityAnimation(currentActivity, 0);
    }
}
