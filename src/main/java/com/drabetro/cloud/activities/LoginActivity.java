/*
 * Offers login through a cloud account screen or through QQ, Sina Weibo or WeChat authorization,
 * and then finishes the login flow once an account is set. Third-party authorization goes through
 * ShareSDK platforms, whose callbacks become Handler messages (2 cancel, 3 error, 4 complete, 5 no
 * WeChat client) that handleMessage turns into toasts. A completed authorization sends the
 * platform's stored user data to the social login API. On success the account is stored; otherwise
 * a binding screen is started under request 300, and its RESULT_OK finishes the flow. The
 * fromQuickLogin extra changes both the visible buttons and how the flow ends: quick-login callers
 * get RESULT_OK, others an EventBus LoginAccountEntity.
 */
package com.drabetro.cloud.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.drabetro.cloud.api.ApiCallbacks;
import com.drabetro.cloud.api.ConsultDataManager;
import com.drabetro.cloud.base.AccountStringUtils;
import com.drabetro.cloud.base.AccountUtils;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.AppData;
import com.drabetro.cloud.base.AppImageUtils;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.entities.AccountEntity;
import com.drabetro.cloud.entities.LoginAccountEntity;
import com.drabetro.cloud.entities.SocialLoginEntity;
import com.drabetro.cloud.entities.SplashStartEntity;
import com.drabetro.cloud.listener.LoginType;
import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.cmstopcloud.librarys.utils.BgTool;
import com.cmstopcloud.librarys.utils.DialogUtils;
import com.cmstopcloud.librarys.utils.LocationUtils;
import com.cmstopcloud.librarys.utils.StringUtils;
import com.tencent.map.geolocation.TencentLocation;
import com.wondertek.cj_yun.R;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class LoginActivity extends BaseActivity implements Handler.Callback,
		View.OnClickListener, PlatformActionListener {

	/**
	 * Set to this activity first in initData, so the view setup that follows can use it.
	 */
	private Context context;
	private RelativeLayout titleLayout;
	private TextView backIcon, titleText;
	
	
	private Handler handler;
	/**
	 * Read from the isFromQuickLogin extra. When true, the quick login button shows, accountEntity
	 * is read, and finishLoginFlow returns RESULT_OK instead of posting an event.
	 */
	private boolean fromQuickLogin = false;
	/**
	 * Caller-supplied reason for the login. It picks the finish type in finishLoginFlow, and for
	 * JSSDK outside quick login it makes backing out post a failed LoginAccountEntity.
	 */
	private LoginType loginType;

	/**
	 * Read from the intent only when fromQuickLogin is set, and passed on only in the quick-login
	 * branch; otherwise it stays null.
	 */
	private AccountEntity accountEntity;
	private ImageView qqIcon, wechatIcon, sinaWeiboIcon,loginIcon;
	private LinearLayout thirdLoginLayout,thirdLoginShowLayout;
	private Button quickLoginButton, cloudAccountButton;
	/**
	 * Shared by both login paths: shown before authorization and before the API call, and hidden
	 * through hideProgress by every handled message and API callback.
	 */
	private Dialog progressDialog;
	private boolean isCanComment;
	private View spaceOne,spaceTwo;

	@Override
	protected int getLayoutId() {
		return R.layout.aty_login;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		context = this;
		fromQuickLogin = getIntent().getBooleanExtra("isFromQuickLogin", false);
		loginType = (LoginType) getIntent().getSerializableExtra("LoginType");
		isCanComment = ActivityUtils.isCanComment(this);
		if (fromQuickLogin) {
			accountEntity = (AccountEntity) getIntent().getSerializableExtra(
					"accountEntity");
		}
	}

	@Override
	protected void initView() {
		titleLayout = (RelativeLayout)findView(R.id.title_layout);  
		titleLayout.setBackgroundColor(ActivityUtils.getThemeColor(this));
		backIcon = (TextView) findView(R.id.tx_indicatorright);
		backIcon.setOnClickListener(this);
		BgTool.setTextBgIcon(this, backIcon, R.string.txicon_top_back_48);
		
		titleText = (TextView)findView(R.id.tx_indicatorcentra);
		titleText.setText(AccountStringUtils.getCloudAccountOther(context,
				R.string.regist_and_bound_account));
		// 8 is the value of View.GONE, so the title icon takes no space.
		findView(R.id.title_icon).setVisibility(8);
		quickLoginButton = (Button)findView(R.id.login_quick);
		quickLoginButton.setOnClickListener(this);
		if (fromQuickLogin) {
			quickLoginButton.setVisibility(View.VISIBLE);
		} else {
			quickLoginButton.setVisibility(View.GONE);
		}
		loginIcon = (ImageView)findView(R.id.login_icon);
		AppImageUtils.setAccountIcon(context, loginIcon);
		thirdLoginLayout = (LinearLayout)findView(R.id.ll_thirdlogin);
		thirdLoginShowLayout = (LinearLayout)findView(R.id.ll_thirdlogin_show);
		qqIcon = (ImageView)findView(R.id.login_qq);
		wechatIcon = (ImageView)findView(R.id.login_wechat);
		sinaWeiboIcon = (ImageView)findView(R.id.login_sinaweibo);
		wechatIcon.setOnClickListener(this);
		qqIcon.setOnClickListener(this);
		sinaWeiboIcon.setOnClickListener(this);
		cloudAccountButton = (Button)findView(R.id.login_cloudaccount);
		cloudAccountButton.setText(AccountStringUtils.getCloudAccountOther(
				context, R.string.account_login));
		cloudAccountButton.setOnClickListener(this);
		spaceOne = (View)findView(R.id.login_space_one);
		spaceTwo = (View)findView(R.id.login_space_two);
		// 进度条
		progressDialog = DialogUtils.getInstance(context)
				.createProgressDialog(null);
		// The user can dismiss the dialog with back or an outside touch; a later message or
		// callback still calls hideProgress, which checks isShowing first.
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(true);

	}

	@Override
	protected void afterViewInit() {
		// Handler(Callback) binds to the looper of the thread running afterViewInit. It must exist
		// before any icon click, since loginWithPlatform and the ShareSDK callbacks post to it.
		handler = new Handler(this);
		
		// All three icons and both spacers start hidden; the loop below shows only platforms
		// configured with a non-empty appid.
		qqIcon.setVisibility(View.GONE);
		wechatIcon.setVisibility(View.GONE);
		sinaWeiboIcon.setVisibility(View.GONE);
		spaceOne.setVisibility(View.GONE);
		spaceTwo.setVisibility(View.GONE);
		int platformNumber = 0;
		SplashStartEntity entity=AppData.getInstance().getSplashStartEntity(this);
		// Without a splash config no icon is shown, and the block at the end then hides the whole
		// third-party section.
		if(entity!=null && entity.getConfig().getAppkey()!=null){
			List<SplashStartEntity.Config.Appkey> shareApiModels = entity.getConfig().getAppkey();
			for (int i=0; i<shareApiModels.size(); i++) {
				SplashStartEntity.Config.Appkey shareApi = shareApiModels.get(i);
				// Null entries and entries with an empty appid are skipped, so such a platform
				// gets no icon and is not counted.
				if (shareApi == null || StringUtils.isEmpty(shareApi.getAppid()))
					continue;

				final String platform = shareApi.getName();

				// Names must match exactly. WeixiSession shows the WeChat icon, and any other name
				// is ignored without counting. platformNumber counts matching entries, not
				// distinct icons, so a repeated name counts twice.
				if ("SinaWeibo".equals(platform)) {
					sinaWeiboIcon.setVisibility(View.VISIBLE);
					platformNumber += 1;
				} else if ("WeixiSession".equals(platform)) {
					wechatIcon.setVisibility(View.VISIBLE);
					platformNumber+=1;
				} else if ("QQ".equals(platform)){
					qqIcon.setVisibility(View.VISIBLE);
					platformNumber += 1;
				}
					
			}
		}
		// The spacer choice depends on the count and on QQ. Two platforms without QQ show
		// spaceTwo, two with QQ show spaceOne, and three show both. Example: appkeys for QQ and
		// SinaWeibo give platformNumber 2 with QQ visible, so only spaceOne appears.
		if(qqIcon.getVisibility()==View.GONE && platformNumber==2){
			spaceTwo.setVisibility(View.VISIBLE);
		}else if(qqIcon.getVisibility() ==View.VISIBLE && platformNumber==2){
			spaceOne.setVisibility(View.VISIBLE);
		}else if(platformNumber==3){
			spaceOne.setVisibility(View.VISIBLE);
			spaceTwo.setVisibility(View.VISIBLE);
		}
		// INVISIBLE rather than GONE hides both layouts while keeping their space in the screen.
		if (qqIcon.getVisibility() == View.GONE
				&& wechatIcon.getVisibility() == View.GONE
				&& sinaWeiboIcon.getVisibility() == View.GONE) {
			thirdLoginLayout.setVisibility(View.INVISIBLE);
			thirdLoginShowLayout.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A JSSDK caller outside quick login is told the login failed before the screen
			// closes. The title back icon in onClick applies the same rule.
			if (loginType == LoginType.JSSDK && !fromQuickLogin) {
				EventBus.getDefault().post(new LoginAccountEntity(loginType, false));
			}
			finishActi(this, 1);
			// Returning true consumes the back key, so the default handling does not run as well.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_cloudaccount:
			Intent intent = new Intent(LoginActivity.this,
					LoginCloudActivity.class);
			// Request code 300 is shared with the binding screens; a RESULT_OK for it completes
			// the login in onActivityResult.
			startActivityForResult(intent, 300);
			AnimationUtil.setAcitiityAnimation(this, 0);
			break;
		case R.id.login_qq:
			Platform qzone = ShareSDK.getPlatform(QQ.NAME);
			loginWithPlatform(qzone);
			break;
		case R.id.login_sinaweibo:
			Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
			loginWithPlatform(sina);
			break;
		case R.id.login_wechat:
			Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
			loginWithPlatform(wechat);
			break;
		case R.id.login_quick:
			// Quick login just closes this screen, with no result and no event.
			finishActi(this,1);
			break;
		case R.id.tx_indicatorright:
			if (loginType == LoginType.JSSDK && !fromQuickLogin) {
				EventBus.getDefault().post(new LoginAccountEntity(loginType, false));
			}
			finishActi(this, 1);
			break;
		}
	}

	private void loginWithPlatform(Platform plat) {
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
		// A null platform hides the dialog that was just shown and does nothing else.
		if (plat == null) {
			hideProgress();
		} else {
			// A still-valid authorization skips the remote step. It sends message 4 directly, the
			// same message onComplete would send.
			if (plat.isAuthValid()) {
				String platName = plat.getName();
				if (platName != null) {
					Message msg = new Message();
					msg.what = 4;
					msg.obj = platName;
					handler.sendMessage(msg);
					return;
				}
			}
			// Otherwise the platform reports back through onComplete, onError or onCancel on this
			// activity. SSO is switched off before showUser(null) starts the request.
			plat.setPlatformActionListener(this);
			plat.SSOSetting(false);
			plat.showUser(null);
		}

	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> data) {
		// Only the platform name is forwarded. loginWithThirdParty reads the user data from the
		// platform's stored data, not from the data map.
		Message msg = new Message();
		msg.what = 4;
		msg.obj = platform.getName();
		handler.sendMessage(msg);
	}

	private void hideProgress() {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		// Stored credentials are cleared on failure, so the next attempt does not take the
		// isAuthValid shortcut.
		platform.removeAccount(true);
		String expName = t.getClass().getSimpleName();

		// The exception is matched by its simple class name. These three WeChat cases become
		// message 5 and every other failure becomes message 3.
		if ("WechatClientNotExistException".equals(expName)
				|| "WechatTimelineNotSupportedException".equals(expName)
				|| "WechatFavoriteNotSupportedException".equals(expName)) {
			handler.sendEmptyMessage(5);
		} else {
			handler.sendEmptyMessage(3);
		}

		t.printStackTrace();
	}

	@Override
	public void onCancel(Platform platform, int action) {
		// Clearing the account here makes a retry go through full authorization again.
		platform.removeAccount(true);
		handler.sendEmptyMessage(2);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Every message closes the progress dialog first; an unknown code does nothing more.
		hideProgress();
		switch (msg.what) {

		case 2:
			showToast(R.string.auth_cancel);
			break;
		case 3:
			showToast(R.string.auth_error);
			break;
		case 4:
			showToast(R.string.auth_complete);
			loginWithThirdParty((String) msg.obj);
			break;
		case 5:
			showToast(R.string.nowechat_client);
			break;
		}
		return false;
	}

	/**
	 * Maps a ShareSDK platform name to the code sent to the API, with an empty string for any
	 * other name. Example: Wechat.NAME gives wechat.
	 */
	private String getPlatformCode(String platName) {
		return platName.equals(SinaWeibo.NAME) ? "sina" : (platName
				.equals(QQ.NAME) ? "qq"
				: (platName.equals(Wechat.NAME) ? "wechat" : ""));
	}

	private void loginWithThirdParty(final String platName) {
		// Does nothing once the activity is finishing, so a late message starts no request.
		if (!isFinishing()) {
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
			Platform platform = ShareSDK.getPlatform(platName);
			String nickname = platform.getDb().getUserName();
			String openid = platform.getDb().getUserId();
			String access_token = platform.getDb().getToken();
			String gender = "";
			// A null gender gives the unknown string, m gives man, and any other value gives
			// woman.
			if (platform.getDb().getUserGender() == null) {
				gender = getString(R.string.unknown);
			} else if (platform.getDb().getUserGender().equals("m")) {
				gender = getString(R.string.man);
			} else {
				gender = getString(R.string.woman);
			}

			String figureurl = platform.getDb().getUserIcon();
			TencentLocation location = LocationUtils.getInstance().getLocation();
			
			// With no location fix the province is empty; otherwise city and district are joined
			// without a separator.
			String province = location == null?"":location.getCity() + location.getDistrict();
			String refresh_token = null;
			
			// The platform's expiry time is used as milliseconds and formatted in the device's
			// default time zone.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String expires = sdf.format(new Date(platform.getDb()
					.getExpiresTime()));
			ConsultDataManager.getInstance().socialLogin(this,
					getPlatformCode(platName), nickname, openid, access_token,
					gender, figureurl, province, refresh_token, expires,
					new ApiCallbacks.SocialLoginCallback() {

						@Override
						public void onFailure(String errorSr) {
							hideProgress();
							showToast(errorSr);
						}

						@Override
						public void onSuccess(SocialLoginEntity entity) {
							hideProgress();
							// Only the exact message success counts as logged in. Any other reply
							// opens a binding screen under request 300 for the third-party
							// account.
							if ("success"
									.equals(entity.getMessage())) {
								showToast(R.string.login_success);
								AccountUtils.setAccountEntity(LoginActivity.this, entity.getInfo());
								finishLoginFlow();
							} else {
								Intent intent = new Intent();
								// A quick-login caller's account is passed on to
								// QuickBoundLoginActivity; other callers go to BoundRegistActivity
								// with only the platform name.
								if (fromQuickLogin) {
									intent.setClass(LoginActivity.this,
											QuickBoundLoginActivity.class);
									intent.putExtra("accountEntity",
											accountEntity);
								} else {
									intent.setClass(LoginActivity.this,
											BoundRegistActivity.class);
								}
								intent.putExtra("platName", platName);
								startActivityForResult(intent, 300);
								AnimationUtil.setAcitiityAnimation(
										LoginActivity.this, 0);
							}
						}
					});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK for request 300 finishes the flow; any other result leaves this screen
		// open for another choice.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 300:
				finishLoginFlow();
				break;
			default:
				break;
			}
		}
	}

	private void finishLoginFlow() {
		// Runs with the SYS_LOGIN key after every successful login, both from the direct social
		// login and from a returning binding screen.
		ActivityUtils.getIntegarl(
				LoginActivity.this,
				"SYS_LOGIN");
		if(!fromQuickLogin) { 
			int finishType = 1; 
			// The login types listed here close with finish type 0 and all others with 1. The
			// success event is posted after finishActi.
			if (loginType == LoginType.MYCOMMENT || loginType == LoginType.ADDNEWSBROKE || loginType == LoginType.ADDCONSULT
					|| loginType == LoginType.MYBUDING || loginType == LoginType.MYEXCHANGE
					|| loginType == LoginType.GOODDETAIL) {
				finishType = 0;
			}
			finishActi(this, finishType);
	        EventBus.getDefault().post(new LoginAccountEntity(loginType,true)); 
        }else{
        	// Quick-login callers get RESULT_OK instead of an event.
        	setResult(Activity.RESULT_OK);
        	finishActi(this, 1);
        }
	}
}
