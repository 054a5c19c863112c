/*
 * Shows a two-page question-and-answer screen for one subscription account. Page 0 lists the
 * account's questions and page 1 lists questions tied to the signed-in user; the user switches
 * pages by swiping or by tapping the two tab labels. The account id comes from the launching
 * intent and goes to both fragments through one Bundle built in initData. The pager adapter that
 * serves those fragments is set later, in afterViewInit. Asking a question needs a non-empty
 * account id and a logged-in member; otherwise a login dialog starts login, and the result comes
 * back as an EventBus event handled in onUpdateUI. Whenever the ask editor returns, page 1 is
 * reloaded.
 */
package com.drabetro.cloud.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.base.AccountUtils;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.base.BaseFragmentActivity;
import com.drabetro.cloud.entities.AccountEntity;
import com.drabetro.cloud.entities.LoginAccountEntity;
import com.drabetro.cloud.fragments.PlatformHomeQaFragment;
import com.drabetro.cloud.fragments.PlatformQaAnswerFragment;
import com.drabetro.cloud.listener.LoginType;
import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.cmstopcloud.librarys.utils.BgTool;
import com.cmstopcloud.librarys.utils.DialogUtils;
import com.cmstopcloud.librarys.utils.StringUtils;
import com.wondertek.cj_yun.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 平台 个人首页互动问答
 */
public class PlatformQaHomeActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener {
    private RelativeLayout topBarLayout;//顶部布局
    private TextView backView;//返回键
    private TextView askQuestionView;//提问
    private TextView qaLabelView;//问答模块
    private TextView qaAboutMeView;//与我相关模块

    private ViewPager viewPager;//ViewPager控件
    /**
     * Ordered list of the two pages: index 0 is the account's question list and index 1 is
     * answerFragment. The tab ids in onClick and the menuid values in selectTab rely on this
     * order.
     */
    private List<BaseFragment> fragments;//保存Fragment的集合
    /**
     * Kept in its own field so that onUpdateUI, onResume and onActivityResult can call reload on
     * it directly.
     */
    private PlatformQaAnswerFragment answerFragment;//与我相关模块
    /**
     * Set when a login started from the ask button succeeds. While it is true, every onResume
     * reloads page 1.
     */
    private boolean pendingRefresh;//用来标记是否需要刷新与我相关数据

    private String accountId;//订阅号id

    @Override
    protected int getLayoutId() {
        return R.layout.aty_platform_qa_home;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        accountId = intent.getStringExtra("accountid");//初始化intent
        // Registers onUpdateUI by name as the handler for LoginAccountEntity events; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this, "onUpdateUI", LoginAccountEntity.class);//注册EventBus
        fragments = new ArrayList<>();
        // The same Bundle object goes to both fragments. isLogin is put into it only after the
        // first fragment's setArguments call.
        Bundle bundle = new Bundle();
        bundle.putString("accountid", accountId);//初始化bundle
        //首页问答
        PlatformHomeQaFragment platformHomeQaFragment = new PlatformHomeQaFragment();
        platformHomeQaFragment.setArguments(bundle);
        fragments.add(platformHomeQaFragment);
        //与我相关问答
        answerFragment = new PlatformQaAnswerFragment();
        // The login state is read once, when the screen is created. Later logins reach this page
        // through reload calls, not through this flag.
        bundle.putBoolean("isLogin",isLoggedIn());
        answerFragment.setArguments(bundle);
        fragments.add(answerFragment);
    }

    /**
     * Handles login results. Only successful logins do anything. A login started for page 1
     * reloads that page. A login started from the ask button (tagged PLATFORMHOMEPUTQA by
     * showLoginDialog) sets pendingRefresh and opens the ask editor straight away. Any other login
     * type is ignored.
     */
    public void onUpdateUI(LoginAccountEntity entity) {
        if (entity.isSuccess)
            if (entity.loginType == LoginType.PLATFORMHOMEMYQA) {
                answerFragment.reload();
            } else if (entity.loginType == LoginType.PLATFORMHOMEPUTQA){
                pendingRefresh = true;
                openAskEditor();
            }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads page 1 on each resume once a login from the ask button has succeeded.
        if (pendingRefresh && answerFragment != null) {
            answerFragment.reload();
        }
    }

    @Override
    protected void initView() {
        topBarLayout = (RelativeLayout) findView(R.id.rl_platform_qa_home_topbar);
        backView = (TextView) findView(R.id.tv_back);//返回
        askQuestionView = (TextView) findView(R.id.tv_ask_question);//公开提问
        qaLabelView = (TextView) findView(R.id.tv_qa_label);//互动问：当前订阅号下的所有问答
        qaAboutMeView = (TextView) findView(R.id.tv_qa_about_me);//与我相关：当前账号的问答
        //设置图标
        BgTool.setTextBgIcon(this, backView, R.string.txicon_top_back_48);
        //设置由订阅号控制主题色
        topBarLayout.setBackgroundColor(ActivityUtils.getThemeColor(this));
        //设置由订阅号控制主题色
        qaLabelView.setTextColor(ActivityUtils.getThemeColor(this));
        // The activity is the click listener for all four views, and onClick dispatches by view
        // id.
        qaLabelView.setOnClickListener(this);
        qaAboutMeView.setOnClickListener(this);
        askQuestionView.setOnClickListener(this);
        backView.setOnClickListener(this);
        viewPager = (ViewPager) findView(R.id.home_qa_viewpager);
        // Swiping calls onPageSelected, which keeps the tab styling in step with the visible page.
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    protected void afterViewInit() {
        // getItem returns the fragments prebuilt in initData, so once initData has run the pager
        // has two pages.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments != null ? fragments.get(position) : null;
            }

            @Override
            public int getCount() {
                return fragments != null ? fragments.size() : 0;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back://返回
                finishActi(this,1);
                break;
            case R.id.tv_qa_label://互动问
                // selectTab is also reached through onPageSelected when the page actually changes.
                // Calling it here restyles the tabs even when page 0 is already showing.
                viewPager.setCurrentItem(0);
                selectTab(0);
                break;
            case R.id.tv_qa_about_me://与我相关
                viewPager.setCurrentItem(1);
                selectTab(1);
                break;
            case R.id.tv_ask_question://提问
                // The ask button does nothing when the account id is null or empty.
                if (accountId != null && accountId.length() != 0) {
                    if (isLoggedIn()) {
                        openAskEditor();
                    } else {
                        showLoginDialog();
                    }
                }
                break;
        }
    }

    /**
     * Opens the editor in ASK mode for this account with request code 0, which onActivityResult
     * matches. It is called from the ask button and also from onUpdateUI after a successful login.
     */
    private void openAskEditor() {
        Intent intent = new Intent(this, PlatformQaEditActivity.class);
        intent.putExtra("accountid",accountId);
        intent.putExtra("type", "ASK");
        startActivityForResult(intent, 0);
        AnimationUtil.setAcitiityAnimation(this, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only requestCode is checked, so page 1 reloads for any result, including a cancelled
        // editor.
        if (requestCode == 0 && answerFragment != null) {
            answerFragment.reload();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        selectTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 选择那一个tab
     */
    private void selectTab(int menuid) {
        // menuid 0 gives the left tab the theme colour text on a white background, and the right
        // tab white text on a clear background. Any other value swaps these styles.
        if (menuid == 0) {
            qaLabelView.setTextColor(ActivityUtils.getThemeColor(this));
            qaAboutMeView.setTextColor(ContextCompat.getColor(this,R.color.color_ffffff));
            qaLabelView.setBackgroundResource(R.drawable.platform_left_bg_white);
            qaAboutMeView.setBackgroundResource(R.drawable.platform_right_bg_hyaline);

        } else {
            qaLabelView.setTextColor(ContextCompat.getColor(this,R.color.color_ffffff));
            qaAboutMeView.setTextColor(ActivityUtils.getThemeColor(this));
            qaLabelView.setBackgroundResource(R.drawable.platform_left_bg_hyaline);
            qaAboutMeView.setBackgroundResource(R.drawable.platform_right_bg_white);
        }
    }

    /**
     * 是否登录
     *
     * @return 登录标志位
     */
    private boolean isLoggedIn() {
        AccountEntity accountEntity = AccountUtils.getAccountEntity(this);
        // Logged in means a stored account exists and its member id is not empty.
        return accountEntity != null && !StringUtils.isEmpty(accountEntity.getMemberid());
    }

    /**
     * 显示登录提示的Dialog
     */
    private void showLoginDialog() {
        DialogUtils
                .getInstance(this)
                .createAlertDialog(null, getString(R.string.please_login), getString(R.string.login), null,
                                new DialogUtils.OnAlertDialogListener() {
                                    @Override
                                    public void onPositiveClick(Dialog dialog, View view) {
                                        dialog.dismiss();
                                        // The PLATFORMHOMEPUTQA tag makes onUpdateUI open the ask
                                        // editor once this login succeeds.
                                        ActivityUtils.startLoginActivity(PlatformQaHomeActivity.this, LoginType.PLATFORMHOMEPUTQA);
                                    }

                                    @Override
                                    public void onNegativeClick(Dialog dialog, View view) {
                                        dialog.dismiss();
                                    }
                                }
                ).show();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the EventBus register call in initData.
        EventBus.getDefault().unregister(this);
    }
}
