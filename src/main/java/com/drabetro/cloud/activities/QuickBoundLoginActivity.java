package com.drabetro.cloud.activities;

import android.os.Bundle;
import android.view.View;

import com.drabetro.cloud.entities.AccountEntity;
import com.wondertek.cj_yun.R;

/**
 * The quick-login form of BoundRegistActivity: the member is already known (extra "accountEntity"),
 * so one tap binds the social account of "platName" to it; answers RESULT_OK when bound.
 */
public class QuickBoundLoginActivity extends BoundRegistActivity {

    private AccountEntity accountEntity;

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        accountEntity = (AccountEntity) getIntent().getSerializableExtra("accountEntity");
    }

    @Override
    protected void initView() {
        super.initView();
        accountEdit.setVisibility(View.GONE);
        passwordEdit.setVisibility(View.GONE);
        tipText.setText(getString(R.string.bound_quick_tip, getPlatformLabel(), accountEntity.getNickname()));
    }

    @Override
    protected String getMemberId() {
        return accountEntity.getMemberid();
    }

    @Override
    protected void submit() {
        signIn(null, null);
    }
}
