package com.drabetro.cloud.activities;

import android.os.Bundle;

import com.drabetro.cloud.entities.MenuEntity;

/**
 * The web page of an account's service, as ServiceNavigator opens it (extras "from" the page's
 * address, "name" its title, "local"): the page under a title bar with back, share and close.
 */
public class NewServiceActivity extends ServerActivity {

    @Override
    protected void initData(Bundle savedInstanceState) {
        menuEntity = new MenuEntity();
        menuEntity.setType("link");
        menuEntity.setName(getIntent().getStringExtra("name"));
        menuEntity.setUrl(getIntent().getStringExtra("from"));
    }
}
