/*
 * Lets the user pick a gender for an account and returns it to the caller. The selection is held
 * only as the visibility of two check icons. afterViewInit sets it from the passed account, row
 * clicks switch it, and returnSelectedSex reads it back when the title back button or the back key
 * is pressed.
 */
package com.drabetro.cloud.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.AppImageUtils;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.entities.AccountEntity;
import com.cmstopcloud.librarys.utils.BgTool;
import com.cmstopcloud.librarys.utils.StringUtils;
import com.wondertek.cj_yun.R;

/**
 * 编辑性别Activity
 */
public class EditSexActivity extends BaseActivity {

	private RelativeLayout titleLayout;
	
	private TextView backButton;
	
	private TextView titleText;
	
	private ImageView manIcon;
	
	private ImageView womanIcon;
	
	private AccountEntity accountEntity;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Pressing back returns the selection and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returnSelectedSex();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.editsex_man:
			manIcon.setVisibility(View.VISIBLE);
			womanIcon.setVisibility(View.GONE);
			break;
		case R.id.editsex_woman:
			manIcon.setVisibility(View.GONE);
			womanIcon.setVisibility(View.VISIBLE);
			break;
		case R.id.tx_indicatorright:
			returnSelectedSex();
			break;
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.aty_editsex;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// The account is expected in the accountEntity intent extra, and afterViewInit needs it
		// present to read its gender.
		accountEntity = (AccountEntity) getIntent().getSerializableExtra("accountEntity");
	}

	@Override
	protected void initView() {
		titleLayout = (RelativeLayout) findView(R.id.title_layout);
		titleLayout.setBackgroundColor(ActivityUtils.getThemeColor(this));
		
		backButton = (TextView) findView(R.id.tx_indicatorright);
		backButton.setOnClickListener(this);
		BgTool.setTextBgIcon(this, backButton,R.string.txicon_top_back_48);
		
		titleText = (TextView) findView(R.id.tx_indicatorcentra);
		titleText.setText(R.string.edit_sex);
		
		AppImageUtils.setAccountTitleIcon(this, (ImageView)findView(R.id.title_icon));
		
		manIcon = (ImageView) findView(R.id.editsex_man_icon);
		womanIcon = (ImageView) findView(R.id.editsex_woman_icon);
		
		findView(R.id.editsex_man).setOnClickListener(this);
		findView(R.id.editsex_woman).setOnClickListener(this);
	}

	@Override
	protected void afterViewInit() { 
		// Gender is stored as localized display text, so it is matched against the man and woman
		// strings. An empty or any other value leaves both icons hidden.
		String sex = accountEntity.getGender();
		manIcon.setVisibility(View.GONE);
		womanIcon.setVisibility(View.GONE);
		if (!StringUtils.isEmpty(sex)) {
			if (sex.equals(getString(R.string.man))) {
				manIcon.setVisibility(View.VISIBLE);
				womanIcon.setVisibility(View.GONE);
			} else if (sex.equals(getString(R.string.woman))) {
				manIcon.setVisibility(View.GONE);
				womanIcon.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Maps the visible icon to its localized string, or to the unknown string when neither is
	 * visible. It then finishes with RESULT_OK and the value in the sex extra. Both exit paths
	 * pass through here, so the caller gets a result even when nothing changed.
	 */
	private void returnSelectedSex() {
		String selectSex;
		if (manIcon.getVisibility() == View.VISIBLE) {
			selectSex = getString(R.string.man);
		} else if (womanIcon.getVisibility() == View.VISIBLE) {
			selectSex = getString(R.string.woman);
		} else {
			selectSex = getString(R.string.unknown);
		}
		Intent intent = new Intent();
		intent.putExtra("sex", selectSex);
		setResult(RESULT_OK, intent);
		finishActi(this, 1);
	}
}
