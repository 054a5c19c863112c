/*
 * Shows one menu item's name, description and phone number, received as a Serializable "menuItem"
 * extra, and lets the user call that number. Tapping the call icon copies the phone number into a
 * field and shows a confirm dialog built by createAlertDialog. On confirm, CALL_PHONE is checked
 * through checkPerms, and when it returns true an ACTION_CALL intent is started.
 * permissionCallback, registered in initData, places the call when its denied list is empty.
 * Otherwise it may show a permission dialog, so the phone field is shared by both paths.
 */
package com.drabetro.cloud.activities.broken;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.entities.BrokeMenuEntity;
import com.cmstopcloud.librarys.utils.BgTool;
import com.cmstopcloud.librarys.utils.DialogUtils;
import com.wondertek.cj_yun.R;

import java.util.List;

public class BrokeBannerDetailActivity extends BaseActivity {
    private RelativeLayout titleLayout;
    private TextView backButton;
    private TextView centerTitle;
    private TextView titleText;
    private TextView descriptionText;
    /**
     * Stays null when the extra is absent, in which case initView leaves the title, description
     * and phone texts at their layout defaults.
     */
    private BrokeMenuEntity.BrokeMenuItem menuItem;
    private TextView phoneText;
    private ImageView callButton;
    private String phone;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tx_indicatorleft:
                finish();
                break;
            case R.id.broke_banner_call:
                // Copied at tap time so that the dialog message, the direct call and a call made
                // later from permissionCallback all use the same number.
                if (menuItem == null) {
                    break;
                }
                phone = menuItem.getPhone();
                showCallConfirmDialog();
                break;
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.broke_banner_layout;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (getIntent() != null) {
            menuItem = (BrokeMenuEntity.BrokeMenuItem) getIntent().getSerializableExtra("menuItem");
        }
        // Registered during initData, before any permission check can run.
        setPermissionCallback(permissionCallback);
    }

    @Override
    protected void initView() {
        titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
        titleLayout.setBackgroundColor(ActivityUtils.getThemeColor(this));
        backButton = (TextView) findViewById(R.id.tx_indicatorleft);
        BgTool.setTextBgIcon(this, backButton, R.string.txicon_top_back_48);
        backButton.setOnClickListener(this);

        centerTitle = (TextView) findViewById(R.id.tx_indicatorcentra);
        centerTitle.setText(R.string.broke_banner_detail);

        titleText = (TextView) findViewById(R.id.broke_banner_title);
        descriptionText = (TextView) findViewById(R.id.broke_banner_description);
        phoneText = (TextView) findViewById(R.id.broke_banner_phone);
        callButton = (ImageView) findViewById(R.id.broke_banner_call);
        if (menuItem != null) {
            titleText.setText(menuItem.getName());
            descriptionText.setText(menuItem.getDesc());
            phoneText.setText(menuItem.getPhone());
        }
        callButton.setOnClickListener(this);
    }

    @Override
    protected void afterViewInit() {

    }

    private void showCallConfirmDialog() {
        Dialog dialog = createAlertDialog(null, phone, getResources().getString(R.string.broke_call), getResources()
                .getString(R.string.broke_cancel), new DialogUtils.OnAlertDialogListener() {

            @Override
            public void onPositiveClick(Dialog dialog, View v) {
                // The permission check runs only after the user confirms, and the dialog is
                // dismissed whether or not a call starts.
                checkPermissionAndCall();
                dialog.dismiss();
            }

            @Override
            public void onNegativeClick(Dialog dialog, View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void checkPermissionAndCall() {

        // When checkPerms returns false, this method does nothing further.
        if (checkPerms(new String[]{Manifest.permission.CALL_PHONE})) {
            callPhone();
        }
    }

    private void callPhone() {
        // A null number skips the call silently.
        if (phone != null) {
            // ACTION_CALL dials immediately without a dialer confirmation step, which is why
            // CALL_PHONE is required.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
            startActivity(intent);
        }
    }

    /**
     * An empty denied list is treated as granted and places the call. Otherwise the permission
     * dialog is shown only when shouldShowRequestPermissionRationale is false for the first denied
     * permission, for example after the user chose not to be asked again. When a rationale may
     * still be shown, nothing happens.
     */
    BaseActivity.PermissionCallback permissionCallback = new BaseActivity.PermissionCallback() {
        @Override
        public void noPermission(List<String> deniedList) {
            if (deniedList.size() == 0) {
                callPhone();
            } else {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(BrokeBannerDetailActivity.this, deniedList
                        .get(0))) {
                    ActivityUtils.showPermDialog(BrokeBannerDetailActivity.this, R.string.callphone_perm_dialog_msg, new DialogUtils.OnAlertDialogListener() {
                        @Override
                        public void onNegativeClick(Dialog dialog, View v) {

                        }

                        @Override
                        public void onPositiveClick(Dialog dialog, View v) {
                            dialog.dismiss();
                        }
                    });
                }
            }

        }
    };

    /**
     * Builds the dialog from view_alertdialog but does not show it; the caller calls show.
     */
    public Dialog createAlertDialog(String title, String alertText, String positiveText, String negativeText, final DialogUtils.OnAlertDialogListener onAlertDialogListener) {

        View alertView = LayoutInflater.from(this).inflate(R.layout.view_alertdialog, null);

        TextView titleTxt = (TextView) alertView.findViewById(R.id.alertdialog_title);
        TextView message = (TextView) alertView.findViewById(R.id.alertdialog_message);
        TextView negative = (TextView) alertView.findViewById(R.id.alertdialog_cancel);
        TextView positive = (TextView) alertView.findViewById(R.id.alertdialog_certain);

        // A title of only spaces counts as blank, so the title view is hidden. The message is
        // handled the same way, while blank button labels keep their layout defaults.
        if (title != null && !title.trim().equals("")) {
            titleTxt.setText(title);
        } else {
            titleTxt.setVisibility(View.GONE);
        }

        if (alertText != null && !alertText.trim().equals("")) {
            message.setVisibility(View.VISIBLE);
            message.setText(alertText);
        } else {
            message.setVisibility(View.GONE);
        }

        if (positiveText != null && !positiveText.trim().equals("")) {
            positive.setText(positiveText);
        }
        if (negativeText != null && !negativeText.trim().equals("")) {
            negative.setText(negativeText);
        }
        final Dialog dialog = new Dialog(this, R.style.custom_dialog);
        dialog.setContentView(alertView);
        negative.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When a listener is supplied it fully takes over the click, including dismissal.
                // Only without a listener does the button dismiss a showing dialog itself.
                if (onAlertDialogListener != null) {
                    onAlertDialogListener.onNegativeClick(dialog, v);
                } else if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAlertDialogListener != null) {
                    onAlertDialogListener.onPositiveClick(dialog, v);
                } else if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        return dialog;
    }

}
