/*
 * afterViewInit starts a chain of steps: request the start data, save it, then request the menus,
 * save them, then open the home screen. Each step begins only after the previous one succeeds. The
 * request field holds whichever call is in flight, so onDestroy can cancel it. A failure at either
 * step shows the retry view, and a retry starts again from the start data.
 */
package com.drabetro.cloud.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cmstopcloud.librarys.utils.ToastUtils;
import com.drabetro.cloud.base.AppData;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.base.TemplateManager;
import com.drabetro.cloud.entities.SplashMenuEntity;
import com.drabetro.cloud.entities.SplashStartEntity;
import com.drabetro.cloud.views.LoadingView;
import com.drabetro.ctmediacloud.CTMediaCloudRequest;
import com.drabetro.ctmediacloud.OpenCmsClient;
import com.drabetro.ctmediacloud.base.CmsSubscriber;
import com.wondertek.cj_yun.R;

/**
 * The launcher: loads the start data and then the home menus from the server into AppData, and
 * opens the home of the app's template (HomeAppCardActivity for template 4, else
 * HomeAppTabActivity). A failed load shows a toast and the loading view's retry.
 */
public class SplashActivity extends BaseActivity implements LoadingView.FailedClickListener {

    private LoadingView loadingView;
    /**
     * The request currently running; it is replaced when the menu request starts.
     */
    private OpenCmsClient request;

    @Override
    public void onClick(View v) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.aty_splash;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initView() {
        loadingView = (LoadingView) findView(R.id.splash_loadingview);
        loadingView.setFailedClickListener(this);
    }

    @Override
    protected void afterViewInit() {
        loadStartData();
    }

    private void loadStartData() {
        // Only the first step shows the loading state; it stays visible while the menus load.
        loadingView.showLoading();
        request = CTMediaCloudRequest.getInstance().requestStartData(SplashStartEntity.class,
                new CmsSubscriber<SplashStartEntity>(this) {
                    @Override
                    public void onSuccess(SplashStartEntity data) {
                        AppData.getInstance().setSplashStartEntity(SplashActivity.this, data);
                        // Menus are requested only after the start data has been stored.
                        loadMenus();
                    }

                    @Override
                    public void onFailure(String message) {
                        showFailure();
                    }
                });
    }

    private void loadMenus() {
        request = CTMediaCloudRequest.getInstance().requestMenuData(SplashMenuEntity.class,
                new CmsSubscriber<SplashMenuEntity>(this) {
                    @Override
                    public void onSuccess(SplashMenuEntity data) {
                        AppData.getInstance().setSplashMenuEntity(SplashActivity.this, data);
                        openHome();
                    }

                    @Override
                    public void onFailure(String message) {
                        showFailure();
                    }
                });
    }

    private void openHome() {
        Class<?> home = TemplateManager.getTemplates(this) == 4 ? HomeAppCardActivity.class : HomeAppTabActivity.class;
        startActivity(new Intent(this, home));
        // The splash finishes so that back from the home screen does not return to it.
        finish();
    }

    private void showFailure() {
        loadingView.showLoadFailed();
        ToastUtils.show(this, getString(R.string.splash_load_fail));
    }

    @Override
    public void onFailedClick() {
        // A retry always restarts from the start data, even when only the menu request failed.
        loadStartData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending load so no callback runs after the screen is gone.
        if (request != null) {
            request.cancel();
        }
    }
}
