/*
 * Shows the stored member's sign-in state and lets them change it through other screens. Each
 * change ends in showAccount, which re-reads the account from AccountUtils and redraws the name,
 * profile rows and avatar. showAccount runs at first view, on each return to the tab, after a
 * sign-in event, after an edit screen returns with RESULT_OK, and after an avatar upload succeeds.
 * Edits leave by startActivityForResult and come back in onActivityResult, which saves them into
 * the stored account. A new avatar is uploaded first and stored only once the server replies with
 * its address.
 */
package com.drabetro.cloud.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmstopcloud.librarys.utils.StringUtils;
import com.drabetro.cloud.activities.PicGalleryActivity;
import com.drabetro.cloud.activities.BoundMobileActivity;
import com.drabetro.cloud.activities.DisclaimerActivity;
import com.drabetro.cloud.activities.EditSexActivity;
import com.drabetro.cloud.activities.MyCommentActivity;
import com.drabetro.cloud.api.UploadHelper;
import com.drabetro.cloud.base.AccountUtils;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.entities.AccountEntity;
import com.drabetro.cloud.entities.LoginAccountEntity;
import com.drabetro.cloud.entities.ThumbEntity;
import com.drabetro.cloud.listener.LoginType;
import com.wondertek.cj_yun.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * The "me" tab: the signed-in member's avatar and name, or a prompt that starts the sign-in; when
 * signed in, the member's gender, mobile number and avatar can be changed here. My comments lists
 * the member's own comments, after a sign-in when signed out. The disclaimer is open to all.
 */
public class MyFragment extends BaseFragment {

    /**
     * Request codes for the three edit screens; onActivityResult tells the returns apart by them,
     * so they must stay distinct.
     */
    private static final int REQUEST_SEX = 401;
    private static final int REQUEST_MOBILE = 402;
    private static final int REQUEST_THUMB = 403;

    /**
     * Null until initView runs; showAccount checks accountView for that.
     */
    private TextView accountView;
    private ImageView avatarView;
    private View profileLayout;
    private TextView sexView;
    private TextView mobileView;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_account_name:
            // Name and avatar share one case: signed out, either one starts the sign-in; signed
            // in, only the avatar opens the gallery, and a tap on the name does nothing.
            case R.id.my_avatar:
                if (!isLogin()) {
                    ActivityUtils.startLoginActivity(currentActivity, LoginType.LOGIN);
                } else if (v.getId() == R.id.my_avatar) {
                    Intent gallery = new Intent(currentActivity, PicGalleryActivity.class);
                    // At most one photo with nothing preselected; onActivityResult takes the first
                    // entry of the returned "selectPhotos".
                    gallery.putExtra("max", 1);
                    gallery.putStringArrayListExtra("selectPhotos", new ArrayList<String>());
                    startActivityForResult(gallery, REQUEST_THUMB);
                }
                break;
            case R.id.my_sex:
                // Both edit screens get the stored account as "accountEntity"; the sex screen's
                // choice comes back in the "sex" extra.
                startActivityForResult(new Intent(currentActivity, EditSexActivity.class)
                        .putExtra("accountEntity", AccountUtils.getAccountEntity(currentActivity)), REQUEST_SEX);
                break;
            case R.id.my_mobile:
                startActivityForResult(new Intent(currentActivity, BoundMobileActivity.class)
                        .putExtra("accountEntity", AccountUtils.getAccountEntity(currentActivity)), REQUEST_MOBILE);
                break;
            case R.id.my_comments:
                if (isLogin()) {
                    startActivity(new Intent(currentActivity, MyCommentActivity.class));
                } else {
                    // The login type goes along with the sign-in, so onEventMainThread can open my
                    // comments once it succeeds.
                    ActivityUtils.startLoginActivity(currentActivity, LoginType.MYCOMMENT);
                }
                break;
            case R.id.my_disclaimer:
                startActivity(new Intent(currentActivity, DisclaimerActivity.class));
                break;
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
        avatarView = (ImageView) findView(R.id.my_avatar);
        avatarView.setOnClickListener(this);
        profileLayout = findView(R.id.my_profile);
        sexView = (TextView) findView(R.id.my_sex_value);
        mobileView = (TextView) findView(R.id.my_mobile_value);
        findView(R.id.my_sex).setOnClickListener(this);
        findView(R.id.my_mobile).setOnClickListener(this);
        findView(R.id.my_comments).setOnClickListener(this);
        findView(R.id.my_disclaimer).setOnClickListener(this);
    }

    @Override
    protected void afterViewInit() {
        // Registered here and unregistered in onDestroy; in between, sign-in events reach
        // onEventMainThread on the main thread.
        EventBus.getDefault().register(this);
        showAccount();
    }

    @Override
    public void onTabResumeFragment() {
        super.onTabResumeFragment();
        // The account may have changed while another tab was shown, so the view is redrawn each
        // time this tab comes back.
        showAccount();
    }

    /** A sign-in ended: shows the member it signed in, and my comments when it began there. */
    public void onEventMainThread(LoginAccountEntity entity) {
        // Redrawn whether or not the sign-in succeeded; only a successful one that began at my
        // comments goes on to open them.
        showAccount();
        if (entity.isSuccess && entity.loginType == LoginType.MYCOMMENT) {
            startActivity(new Intent(currentActivity, MyCommentActivity.class));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AccountEntity account = AccountUtils.getAccountEntity(currentActivity);
        // A cancelled screen or a signed-out member changes nothing, and the redraw is skipped.
        if (resultCode != Activity.RESULT_OK || account == null) {
            return;
        }
        if (requestCode == REQUEST_SEX) {
            // The new gender is saved at once, so the next read of the account, including the
            // redraw below, shows it.
            account.setGender(data.getStringExtra("sex"));
            AccountUtils.setAccountEntity(currentActivity, account);
        } else if (requestCode == REQUEST_THUMB && data != null) {
            ArrayList<String> photos = data.getStringArrayListExtra("selectPhotos");
            // The gallery allows one photo, so a one-entry list uploads that path; an empty or
            // missing list uploads nothing.
            if (photos != null && !photos.isEmpty()) {
                uploadThumb(photos.get(0));
            }
        }
        // The mobile screen has no branch of its own: this redraw re-reads the stored account and
        // shows what it holds now.
        showAccount();
    }

    /** Uploads the picture at path as the member's avatar and shows it once the server has it. */
    private void uploadThumb(String path) {
        UploadHelper.updateThumb(currentActivity, AccountUtils.getMemberId(currentActivity), path,
                new UploadHelper.ThumbCallback() {
                    @Override
                    public void onSuccess(ThumbEntity body) {
                        // The account is read again when the reply comes, so the new thumb is set
                        // on the entity stored at that point; if the member is signed out by then,
                        // only the redraw happens.
                        AccountEntity account = AccountUtils.getAccountEntity(currentActivity);
                        if (account != null) {
                            account.setThumb(body.getThumb());
                            AccountUtils.setAccountEntity(currentActivity, account);
                        }
                        showAccount();
                    }

                    @Override
                    public void onProgress(long total, long current, boolean isDownloading, String localPath) {
                    }

                    @Override
                    public void onFailure() {
                        // The stored thumb stays as it was, and no redraw is made.
                        showToast(R.string.my_thumb_fail);
                    }
                });
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * A stored account without a member id counts as signed out.
     */
    private boolean isLogin() {
        AccountEntity account = AccountUtils.getAccountEntity(currentActivity);
        return account != null && !StringUtils.isEmpty(account.getMemberid());
    }

    private void showAccount() {
        // Results and events can arrive before initView, when there are no views to fill yet.
        if (accountView == null) {
            return;
        }
        AccountEntity account = AccountUtils.getAccountEntity(currentActivity);
        if (isLogin()) {
            accountView.setText(account.getNickname());
            profileLayout.setVisibility(View.VISIBLE);
            // An empty gender shows the unknown label; an empty mobile shows the bound-mobile
            // prompt instead.
            sexView.setText(StringUtils.isEmpty(account.getGender()) ? getString(R.string.unknown) : account.getGender());
            mobileView.setText(StringUtils.isEmpty(account.getMobile()) ? getString(R.string.bound_mobile) : account.getMobile());
        } else {
            accountView.setText(R.string.my_login_prompt);
            profileLayout.setVisibility(View.GONE);
        }
        // isLogin comes first, so account, which is null when signed out, is never read here.
        if (isLogin() && !StringUtils.isEmpty(account.getThumb())) {
            imageLoader.displayImage(account.getThumb(), avatarView);
        } else {
            // Cancelling a load still running for this view keeps a late image from replacing the
            // default avatar.
            imageLoader.cancelDisplayTask(avatarView);
            avatarView.setImageResource(R.drawable.account_avatar_default);
        }
    }
}
