/*
 * Hosts one full-screen fragment chosen from the launching intent: either a web page in a
 * LinkFragment, or a fragment class created by name through reflection and given arguments
 * according to its type. The chosen fragment is kept in currentFragment, which the click handlers,
 * the back key and the lifecycle forwarding all read. For web pages, the back button and the
 * hardware back key step back through the web view's history before closing. The close text
 * appears once there is history to skip.
 */
package com.drabetro.cloud.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.activities.consult.ConsultTwoTabFragment;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.base.BaseFragmentActivity;
import com.drabetro.cloud.entities.MenuChildEntity;
import com.drabetro.cloud.fragments.BrokeTabFragment;
import com.drabetro.cloud.fragments.LinkFragment;
import com.drabetro.cloud.fragments.PublicPlatformFragment;
import com.drabetro.cloud.fragments.ServiceFragment;
import com.drabetro.cloud.fragments.TelevisionFragment;
import com.drabetro.cloud.fragments.TwoWeiFragment;
import com.cmstopcloud.librarys.utils.BgTool;
import com.cmstopcloud.librarys.utils.ShareSDKUtils;
import com.wondertek.cj_yun.R;

public class PersonalToActivity extends BaseFragmentActivity implements LinkFragment.LinkChangeListener {
    private BaseFragment currentFragment;
    private FragmentManager fragmentManager;
    private RelativeLayout in;
    private TextView tx_indicatorCentra;
    private TextView tx_indicatorright;
    private ImageView iv_indicatorleft;
    private TextView closeText;
    /**
     * Fully qualified name of the fragment class to create when the intent is not in web mode.
     */
    private String classnames;
    /**
     * Web address for the LinkFragment; it stays null in class-name mode, which makes
     * shareOrGoBack return early.
     */
    private String url;
    private String name;
    private String local;


    /**
     * The back text pops one web history entry when it can. The close text always finishes, even
     * when history is left.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tx_indicatorright:
                if (currentFragment != null && currentFragment instanceof LinkFragment) {
                    LinkFragment fragment_link = (LinkFragment) currentFragment;
                    if (fragment_link.getWebView() != null && fragment_link.getWebView().canGoBack()) {
                        fragment_link.getWebView().goBack();
                    } else {
                        finishActi(this, 1);
                    }
                } else {
                    finishActi(this, 1);
                }
                break;
            case R.id.iv_indicatorleft:
                shareOrGoBack();
                break;
            case R.id.close_text:
                finishActi(this, 1);
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.personal_new;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        fragmentManager = getSupportFragmentManager();
        local = getIntent().getStringExtra("local");
        // Only the literal string "false" selects web mode; any other value reads the class name
        // instead.
        if (local.equals("false")) {
            url = getIntent().getStringExtra("from");
        } else {
            classnames = getIntent().getStringExtra("classname");
        }
        name = getIntent().getStringExtra("name");

    }

    @Override
    protected void initView() {
        tx_indicatorCentra = (TextView) findView(R.id.tv_title);
        in = (RelativeLayout) findView(R.id.in);
        in.setBackgroundColor(ActivityUtils.getThemeColor(this));
        tx_indicatorright = (TextView) findView(R.id.tx_indicatorright);
        BgTool.setTextBgIcon(this, tx_indicatorright, R.string.txicon_top_back_48);
        tx_indicatorright.setOnClickListener(this);
        iv_indicatorleft = (ImageView) findView(R.id.iv_indicatorleft);
        iv_indicatorleft.setOnClickListener(this);
        closeText = (TextView) findView(R.id.close_text);
        // Kept hidden until onLinkViewChanged finds web history to skip.
        closeText.setVisibility(View.GONE);
        closeText.setOnClickListener(this);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Bundle bundle = new Bundle();
        if (local.equals("false")) {
            BaseFragment baseFragment = new LinkFragment();
            ((LinkFragment)baseFragment).setChangeViewByLink(this);
            in.setVisibility(View.VISIBLE);
            bundle.putString("url", url);
            baseFragment.setArguments(bundle);
            tx_indicatorCentra.setText(name);
            iv_indicatorleft.setVisibility(View.VISIBLE);
            currentFragment = baseFragment;
            // replace swaps out any fragment already in the container.
            ft.replace(R.id.personal_new, baseFragment);
            ft.commit();
        } else {
            try {
                // The named class is created through its no-argument constructor and then cast to
                // BaseFragment.
                Class<?> cla = Class.forName(classnames);
                BaseFragment baseFragment = (BaseFragment) cla.newInstance();
                // Per-type setup follows. Types not matched below get no arguments and keep the
                // top bar visible.
                if (baseFragment instanceof TelevisionFragment || baseFragment instanceof ServiceFragment) {
                    tx_indicatorCentra.setText(name);
                    baseFragment.setArguments(bundle);
                }
                // These two fragments hide the shared top bar. Only the consult fragment gets the
                // title, and it receives it in a fresh bundle.
                if (baseFragment instanceof TwoWeiFragment || baseFragment instanceof ConsultTwoTabFragment) {
                    in.setVisibility(View.GONE);
                    if (baseFragment instanceof ConsultTwoTabFragment) {
                        bundle = new Bundle();
                        bundle.putString("title", name);
                        baseFragment.setArguments(bundle);
                    }
                }
                // BrokeTabFragment receives the name wrapped in a MenuChildEntity, and the top bar
                // is hidden for it.
                if (baseFragment instanceof BrokeTabFragment) {
                    MenuChildEntity entity= new MenuChildEntity();
                    entity.setName(name);
                    bundle.putSerializable("entity",entity);
                    baseFragment.setArguments(bundle);
                    in.setVisibility(View.GONE);
                }
                // PublicPlatformFragment gets the title shown in the bar and, in its entity, the
                // same title plus fixed app and menu ids.
                if (baseFragment instanceof PublicPlatformFragment) {
                    tx_indicatorCentra.setText(name);
                    MenuChildEntity entity = new MenuChildEntity();
                    entity.setTitle(name);
                    entity.setAppid(308);
                    entity.setMenuid(308);
                    bundle.putSerializable("entity", entity);
                    baseFragment.setArguments(bundle);
                }
                currentFragment = baseFragment;
                ft.replace(R.id.personal_new, baseFragment);
                ft.commit();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void afterViewInit() {

    }


    /**
     * Returns early unless both url and name are set. A LinkFragment shares its own page; any
     * other fragment has url and name shared through ShareSDKUtils.
     */
    private void shareOrGoBack() {
        if (url == null || name == null)
            return;
        if (currentFragment instanceof LinkFragment) {
            ((LinkFragment) currentFragment).share();
        } else {
            ShareSDKUtils.showShare(this, true, null, "", url, "", name);

        }
    }

    /**
     * Lets a hosted fragment show or hide the top bar; it expects a View visibility constant such
     * as View.VISIBLE or View.GONE.
     */
    public void setTopBarVisibility(int visi) {
        in.setVisibility(visi);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the activity's resume to the hosted fragment's own hook; onPause does the same
        // for pausing.
        if (currentFragment != null) {
            currentFragment.onFragmentResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (currentFragment != null) {
            currentFragment.onFragmentPause();
        }
    }


    /**
     * Called by the LinkFragment when its page changes. The close text shows only while the web
     * view has history to go back to.
     */
    @Override
    public void onLinkViewChanged() {
        if (currentFragment != null && currentFragment instanceof LinkFragment) {
            LinkFragment fragment_link = (LinkFragment) currentFragment;
            if (fragment_link.getWebView() != null && fragment_link.getWebView().canGoBack()) {
                closeText.setVisibility(View.VISIBLE);
            } else {
                closeText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The hardware back key goes back in web history first and is consumed. With no history, or
     * with any other fragment, it falls through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (currentFragment != null && currentFragment instanceof LinkFragment) {
            LinkFragment fragment_link = (LinkFragment) currentFragment;
            if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                if (fragment_link.getWebView() != null && fragment_link.getWebView().canGoBack()) {
                    fragment_link.getWebView().goBack();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
