/*
 * Hosts the feed of a single Weibo or WeChat account opened from WeiBoNameActivity. It reads the
 * "type", "id" and "title" extras, tints the header, and sets the title. It then puts a
 * WeiboFragment (type 0) or a WeChatFragment (any other type) into the fragment_ly container,
 * passing the account id to it. It extends FragmentActivity directly, so all view setup happens
 * here in onCreate.
 */
package com.drabetro.cloud.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.fragments.WeChatFragment;
import com.drabetro.cloud.fragments.WeiboFragment;
import com.cmstopcloud.librarys.utils.BgTool;
import com.wondertek.cj_yun.R;

public class WeiboPublicIDActivity extends FragmentActivity implements View.OnClickListener {

    private TextView titleText, backButton;
    private Intent intent;
    private String publicId;
    private int type;
    private RelativeLayout tabLayout;

    @SuppressLint("Recycle")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weibo_public);

        // A missing extra defaults to 0, which selects the Weibo fragment.
        type = getIntent().getIntExtra("type", 0);
        tabLayout = findViewById(R.id.invite_tab_layout);
        tabLayout.setBackgroundColor(ActivityUtils.getThemeColor(this));
        titleText = findViewById(R.id.title_id);
        titleText.setText(getIntent().getStringExtra("title"));

        backButton = findViewById(R.id.tx_indicat);
        BgTool.setTextBgIcon(this, backButton, R.string.txicon_top_back_44, R.color.color_ffffff);
        backButton.setOnClickListener(this);
        intent = getIntent();
        // A missing extra gives null, which is passed unchanged to whichever fragment is created.
        publicId = intent.getStringExtra("id");

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Both branches use replace, so fragment_ly holds only the single fragment chosen here.
        if (type == 0) {
            WeiboFragment fragment = new WeiboFragment();
            fragment.setWeiboId(WeiboPublicIDActivity.this.publicId);
            fragmentTransaction.replace(R.id.fragment_ly, fragment);
        } else {
            WeChatFragment fragment = new WeChatFragment();
            fragment.setWeChatId(publicId);
            fragmentTransaction.replace(R.id.fragment_ly, fragment);
        }
        // The commit is asynchronous, so the fragment is attached after onCreate returns rather
        // than immediately.
        fragmentTransaction.commit();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tx_indicat:
                finish();
                break;

        }
    }

}
