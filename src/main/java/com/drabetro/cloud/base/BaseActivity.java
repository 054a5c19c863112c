package com.drabetro.cloud.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.cmstopcloud.librarys.utils.ToastUtils;
import com.drabetro.ctmediacloud.OpenCmsClient;
import com.loopj.android.http.RequestHandle;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Template of the app's screens: onCreate sets the window up, shows {@link #getLayoutId()}, then
 * runs {@link #initData(Bundle)}, {@link #initView()} and {@link #afterViewInit()}; a screen that
 * finishes in initData (its extras are missing) goes no further. The screen is
 * its views' click and touch listener; touches are read by a gesture detector that hands flings
 * to {@link #onFling}. Back closes the screen with the back transition.
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener,
        View.OnTouchListener, GestureDetector.OnGestureListener {

    /** Request code of {@link #checkPerms(String[])}; MediaPicker asks with the same code. */
    public static final int PERMISSION_REQUEST_CODE = 100;

    protected Activity activity;
    protected ImageLoader imageLoader;
    private GestureDetector gestureDetector;
    private PermissionCallback permissionCallback;

    /**
     * Told the outcome of a permission request: the permissions still denied, an empty list when
     * all were granted.
     */
    public interface PermissionCallback {
        void noPermission(List<String> deniedPermissions);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        imageLoader = ImageLoader.getInstance();
        gestureDetector = new GestureDetector(this, this);
        setWindowFlag();
        setContentView(getLayoutId());
        initData(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        initView();
        afterViewInit();
    }

    /** Window set-up before the content view; every screen draws its own title bar. */
    protected void setWindowFlag() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    protected abstract int getLayoutId();

    protected abstract void initData(Bundle savedInstanceState);

    protected abstract void initView();

    protected abstract void afterViewInit();

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    /** Finishes acti with the transition of the given AnimationUtil type. */
    protected void finishActi(Activity acti, int animation) {
        acti.finish();
        AnimationUtil.setAcitiityAnimation(acti, animation);
    }

    protected void showToast(int resId) {
        ToastUtils.show(this, getString(resId));
    }

    protected void showToast(String message) {
        ToastUtils.show(this, message);
    }

    /** Hides the soft keyboard of the focused view. */
    protected void closeKeyboard() {
        View focus = getCurrentFocus();
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus != null && manager != null) {
            manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public void setPermissionCallback(PermissionCallback callback) {
        this.permissionCallback = callback;
    }

    /**
     * True when every permission is held. Otherwise asks for the missing ones and returns false;
     * the answer goes to the callback set with {@link #setPermissionCallback}.
     */
    public boolean checkPerms(String[] permissions) {
        List<String> missing = deniedPermissions(this, permissions);
        if (missing.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), PERMISSION_REQUEST_CODE);
        return false;
    }

    /** The permissions of the list that are not granted to context. */
    static List<String> deniedPermissions(Context context, String[] permissions) {
        List<String> denied = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= 23) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permission);
                }
            }
        }
        return denied;
    }

    /** The permissions of a request's answer that were refused. */
    static List<String> refusedPermissions(String[] permissions, int[] grantResults) {
        List<String> refused = new ArrayList<>();
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                refused.add(permissions[i]);
            }
        }
        return refused;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE && permissionCallback != null) {
            permissionCallback.noPermission(refusedPermissions(permissions, grantResults));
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishActi(this, 1);
            return true;
        }
        return super.onKeyDown(keyCode, event);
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
