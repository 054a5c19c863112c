package com.drabetro.cloud.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cmstopcloud.librarys.utils.StringUtils;
import com.drabetro.cloud.base.AccountUtils;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.entities.AccountEntity;
import com.drabetro.cloud.listener.LoginType;
import com.wondertek.cj_yun.R;

/**
 * The "me" tab: the signed-in member's name, or a prompt that starts the sign-in.
 */
public class MyFragment extends BaseFragment {

    private TextView accountView;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.my_account_name && !isLogin()) {
            ActivityUtils.startLoginActivity(currentActivity, LoginType.LOGIN);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initView(View view) {
        accountView = (TextView) findView(R.id.my_account_name);
        accountView.setOnClickListener(this);
    }

    @Override
    protected void afterViewInit() {
        showAccount();
    }

    @Override
    public void onTabResumeFragment() {
        super.onTabResumeFragment();
        showAccount();
    }

    private boolean isLogin() {
        AccountEntity account = AccountUtils.getAccountEntity(currentActivity);
        return account != null && !StringUtils.isEmpty(account.getMemberid());
    }

    private void showAccount() {
        if (accountView == null) {
            return;
        }
        if (isLogin()) {
            accountView.setText(AccountUtils.getAccountEntity(currentActivity).getNickname());
        } else {
            accountView.setText(R.string.my_login_prompt);
        }
    }
}
