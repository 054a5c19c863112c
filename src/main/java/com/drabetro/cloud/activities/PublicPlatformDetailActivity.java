/*
 * Loads a subscription account's main data for the account id in the launching intent. When the
 * data arrives, the content area is replaced by a detail fragment that receives the data as a
 * serializable argument. Until then a loading panel with a spinner or image plus a text is shown,
 * and tapping the image retries. The loading flag stops requests from overlapping; it is cleared
 * only by showLoadState, which the failure, empty-result and retry paths call. The last request
 * handle is passed to cancleApiRequest in onDestroy.
 */
package com.drabetro.cloud.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.api.ApiCallbacks;
import com.drabetro.cloud.api.ConsultDataManager;
import com.drabetro.cloud.base.AccountUtils;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseFragmentActivity;
import com.drabetro.cloud.entities.AccountEntity;
import com.drabetro.cloud.entities.PlatformMainEntity;
import com.drabetro.cloud.fragments.PlatformDetailFragment;
import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.cmstopcloud.librarys.utils.BgTool;
import com.cmstopcloud.librarys.utils.ToastUtils;
import com.loopj.android.http.RequestHandle;
import com.wondertek.cj_yun.R;

/**
 * 订阅号详细介绍界面
 */
public class PublicPlatformDetailActivity extends BaseFragmentActivity {

    private RelativeLayout titleLayout;//titleLayout层
    private TextView backView;//顶部左侧的返回按钮
    private RelativeLayout listLayout;//加载布局的父层


    private TextView loadText; // 加载文本

    private ImageView loadImage; //加载失败图片
    private ProgressBar loadProgress;// 加载进度条

    /**
     * True while a request is outstanding; loadPlatformDetail does nothing while it is set.
     */
    private boolean loading; // 加载中

    /**
     * Handle of the latest request, kept so onDestroy can hand it to cancleApiRequest.
     */
    private RequestHandle request;

    /**
     * Member id of the stored account, or null when no account is stored.
     */
    private String memberId;
    private String accountId;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_platform_detail;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // memberId is still null at this point, so resolveMemberId reads the stored account.
        memberId = resolveMemberId();
        Intent intent = getIntent();
        accountId = intent.getStringExtra("accountid");
    }

    @Override
    protected void initView() {
        listLayout = (RelativeLayout) findView(R.id.listrela);//加载布局的父层
        loadImage = (ImageView) findView(R.id.add_load_image);//加载布局的图标
        loadImage.setOnClickListener(this);
        loadProgress = (ProgressBar) findView(R.id.add_load_progress);//加载布局的进度条
        loadText = (TextView) findView(R.id.add_load_text);//加载布局的文案
        loadText.setText(getString(R.string.pushmsg_center_load_more_ongoing_text));

        titleLayout = (RelativeLayout) findView(R.id.title_rl_layout);
        backView = (TextView) findView(R.id.tx_indicatorback);// 返回按钮
        titleLayout.setBackgroundColor(ActivityUtils.getThemeColor(this));
        backView.setOnClickListener(this);
        BgTool.setTextBgIcon(this, backView, R.string.txicon_top_back_48);
    }

    @Override
    protected void afterViewInit() {
        loadPlatformDetail();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tx_indicatorback:// 返回
                finish();
                AnimationUtil.setAcitiityAnimation(this, 1);
                break;
            case R.id.add_load_image:// 加载布局的图标
                // Showing the spinner state clears loading first, so the reload call below is not
                // skipped.
                showLoadState(getString(R.string.pushmsg_center_load_more_ongoing_text), R.drawable.loading);
                loadPlatformDetail();
                break;
        }
    }

    private void loadPlatformDetail(){
        if (!loading) {
            loading = true;

            // memberId may be null here when no account is stored.
            request = ConsultDataManager.getInstance().requestPlatformMain(this, memberId, 1, 20, accountId, "", new ApiCallbacks.PlatformMainCallback() {
                @Override
                public void onFailure(String errorSr) {
                    // On failure the load_fail text is used both for the toast and for the panel,
                    // along with the error image.
                    showLoadError(R.string.load_fail,R.string.load_fail);
                }

                @Override
                public void onSuccess(PlatformMainEntity entityList) {
                    if (entityList != null){

                        // Hides the loading panel before the fragment takes over the content area.
                        listLayout.setVisibility(View.GONE);
                        showDetailFragment(entityList);
                    } else {

                        // A null result gets the same panel as a failure, but without the toast.
                        showLoadState(getString(R.string.load_fail),R.drawable.loading_cup);
                    }
                }
            });
        }
    }

    // 跳转显示详情的fragment
    private void showDetailFragment(PlatformMainEntity entity){
        // The activity's own title bar is hidden once the fragment is shown.
        titleLayout.setVisibility(View.GONE);
        PlatformDetailFragment fragment = new PlatformDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("PlatformMainEntity",entity);
        fragment.setArguments(bundle);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.replace(R.id.platform_detail_home,fragment);
        // commitAllowingStateLoss lets the replace go through even when the network callback
        // arrives after the activity has saved its state. That transaction is then not restored
        // with the saved state.
        ft.commitAllowingStateLoss();
    }

    private void showLoadError(int showTxtID, int StateID) {
        ToastUtils.show(this, getString(showTxtID));
        showLoadState(getString(StateID),R.drawable.loading_cup);
    }

    /**
     * Shows the loading panel and clears loading. Passing R.drawable.loading shows the progress
     * bar; any other drawable is shown in the image view instead, which also acts as the retry
     * button.
     */
    private void showLoadState(String txt, int rouceID) {
        loading = false;
        listLayout.setVisibility(View.VISIBLE);
          if (rouceID == R.drawable.loading) {
                loadProgress.setVisibility(View.VISIBLE);
                loadImage.setVisibility(View.GONE);
          } else {
            loadImage.setVisibility(View.VISIBLE);
            loadProgress.setVisibility(View.GONE);
            loadImage.setImageResource(rouceID);
        }
        loadText.setText(txt);
    }

    /**
     * 根据是否登录获取memberID
     */
    private String resolveMemberId(){

        // Returns the id once it is known. While it is null, each call looks up the stored account
        // again.
        if (memberId != null) {
            return memberId;
        } else {
            AccountEntity accountEntity = AccountUtils.getAccountEntity(this);
            if (accountEntity != null) {
                memberId = accountEntity.getMemberid();
            }
            return memberId;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancleApiRequest(this,request);
    }
}
