package com.drabetro.cloud.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cmstopcloud.librarys.utils.ToastUtils;
import com.drabetro.cloud.entities.MenuEntity;
import com.drabetro.ctmediacloud.OpenCmsClient;
import com.loopj.android.http.RequestHandle;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Template of the app's fragments: onCreate runs {@link #initData(Bundle)} (so the arguments are
 * read before the layout is chosen), onCreateView inflates {@link #getLayoutId()} once, then runs
 * {@link #initView(View)} and {@link #afterViewInit()}; a later onCreateView hands back the same
 * view. The hosts drive the tab and pause hooks; a fragment overrides those it needs.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener,
        View.OnTouchListener, GestureDetector.OnGestureListener {

    /** Request code of {@link #checkPerms(String[])}; the home screens pass its answer on. */
    public static final int PERMISSION_REQUEST_CODE = 200;

    protected Activity currentActivity;
    protected View currentView;
    protected ImageLoader imageLoader;
    /** Set by the host: the second-level navigation sits in the top bar. */
    public boolean secondNavIsTop = false;
    /** Set by the host with secondNavIsTop: the top bar's height, -1 when unknown. */
    public int topTitleHeight = -1;
    protected LinkChangeListener linkChangeListener;
    private GestureDetector gestureDetector;
    private PermissionCallback permissionCallback;

    /** The fragment form of the screens' permission callback. */
    public interface PermissionCallback extends BaseActivity.PermissionCallback {
    }

    /** Told when a fragment's web page changes its history, so the host updates its buttons. */
    public interface LinkChangeListener {
        void onLinkViewChanged();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        currentActivity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageLoader = ImageLoader.getInstance();
        gestureDetector = new GestureDetector(currentActivity, this);
        initData(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (currentView == null) {
            currentView = inflater.inflate(getLayoutId(), container, false);
            initView(currentView);
            afterViewInit();
        } else if (currentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) currentView.getParent()).removeView(currentView);
        }
        return currentView;
    }

    protected abstract int getLayoutId();

    protected abstract void initData(Bundle savedInstanceState);

    protected abstract void initView(View view);

    protected abstract void afterViewInit();

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        return (T) currentView.findViewById(id);
    }

    protected void showToast(int resId) {
        ToastUtils.show(currentActivity, getString(resId));
    }

    protected void showToast(String message) {
        ToastUtils.show(currentActivity, message);
    }

    public void setPermissionCallback(PermissionCallback callback) {
        this.permissionCallback = callback;
    }

    /**
     * True when every permission is held. Otherwise asks for the missing ones and returns false;
     * the answer goes to the callback set with {@link #setPermissionCallback}.
     */
    public boolean checkPerms(String[] permissions) {
        List<String> missing = BaseActivity.deniedPermissions(currentActivity, permissions);
        if (missing.isEmpty()) {
            return true;
        }
        requestPermissions(missing.toArray(new String[0]), PERMISSION_REQUEST_CODE);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE && permissionCallback != null) {
            permissionCallback.noPermission(BaseActivity.refusedPermissions(permissions, grantResults));
        }
    }

    /** Cancels a loopj request that is still running. */
    public void cancleApiRequest(Context context, RequestHandle handle) {
        if (handle != null && !handle.isFinished() && !handle.isCancelled()) {
            handle.cancel(true);
        }
    }

    /** Cancels a CMS request that is still running. */
    public void cancelApiRequest(OpenCmsClient client) {
        if (client != null && !client.isFinished() && !client.isCancelled()) {
            client.cancel();
        }
    }

    /** Hands the menu the fragment shows; the news containers build their channels from it. */
    public void bindData(MenuEntity menuEntity) {
    }

    /** The listener the fragment tells when its web page's history changes. */
    public void setChangeViewByLink(LinkChangeListener listener) {
        this.linkChangeListener = listener;
    }

    /** True when Back belongs to the fragment (a full-screen player, a web history). */
    public boolean isNeedBack() {
        return false;
    }

    /** Handles Back when {@link #isNeedBack()} says so. */
    public void goBack() {
    }

    /** The host switched to this fragment's tab. */
    public void onTabResumeFragment() {
    }

    /** The host switched away from this fragment's tab. */
    public void onTabPauseFragment() {
    }

    /** The host screen resumed while this fragment is shown. */
    public void onFragmentResume() {
    }

    /** The host screen paused while this fragment is shown. */
    public void onFragmentPause() {
    }

    /** Loads the fragment's data again, as when its tab is chosen. */
    public void reloadData() {
    }

    /** Lets a web page fragment release or reload its page when the host goes away. */
    public void reloadWebView() {
    }

    @Override
    public void onClick(View v) {
    }

    /** Hands the touch to the gesture detector and lets the view handle it as well. */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
