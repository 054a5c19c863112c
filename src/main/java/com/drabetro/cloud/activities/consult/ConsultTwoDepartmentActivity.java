/*
 * Shows the detail for one group, identified by the "groupid" extra. The screen has a header image
 * sized to the screen width at 16:9, the group name, satisfaction, reply rate and question count,
 * and a list of answered items. The data is loaded once in afterViewInit through
 * ConsultDataManager. On success the header and list are filled, the ListView is stretched to its
 * full content height so the outer ScrollView scrolls everything, and a scroll back to the top is
 * posted. Tapping a row opens ConsultTwoDetailActivity for that item when the network is
 * available, and onDestroy removes the pending scroll.
 */
package com.drabetro.cloud.activities.consult;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drabetro.cloud.adapters.NewBrokeItemAdapter;
import com.drabetro.cloud.api.ApiCallbacks;
import com.drabetro.cloud.api.ConsultDataManager;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.AppImageUtils;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.database.NewsReadedUtils;
import com.drabetro.cloud.entities.ConsultTwoDepartmentDetailEntity;
import com.drabetro.cloud.entities.NewBrokeItem;
import com.drabetro.cloud.utils.ScreenUtils;
import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.cmstopcloud.librarys.utils.AppUtil;
import com.cmstopcloud.librarys.utils.BgTool;
import com.cmstopcloud.librarys.utils.StringUtils;
import com.cmstopcloud.librarys.utils.ToastUtils;
import com.wondertek.cj_yun.R;

import java.util.ArrayList;
import java.util.List;

public class ConsultTwoDepartmentActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private List<NewBrokeItem> answers = new ArrayList<NewBrokeItem>();
    private NewBrokeItemAdapter departmentAdapter;
    private ListView detailList;
    private ImageView departmentImage;
    private TextView groupNameText;//局领导名称
    private TextView satisfactionText;//满意率
    private TextView reversionRateText;//回复率
    private TextView numQuestionText;//问题数
    private TextView backText;
    private TextView recommendTitleText;

    private ScrollView scrollView;
    private View themeLine;
    private int imageWidth;
    private String groupId;

    /**
     * Created on the activity's thread and used only to post scrollToTop after the list is
     * resized.
     */
    private final Handler handler = new Handler() {
    };

    /**
     * Runs later from the message queue, after the list's new height has been applied, to put the
     * ScrollView back at the top.
     */
    Runnable scrollToTop = new Runnable() {
        @Override
        public void run() {
            scrollView.scrollTo(0, 0);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tx_indicatorright:
                finishActi(activity, 1);
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.consult_two_department_activity;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Passed on to the request as given, including null when the extra is missing.
        groupId = getIntent().getStringExtra("groupid");
        departmentAdapter = new NewBrokeItemAdapter(this, answers, true);
        departmentAdapter.setData(this, new ArrayList());
        // Full screen width for the header image; the height is derived in afterViewInit.
        imageWidth = ScreenUtils.getScreenWidth(this);
    }

    @Override
    protected void initView() {
        scrollView = (ScrollView) findView(R.id.sv);
        backText = (TextView) findView(R.id.tx_indicatorright);
        backText.setOnClickListener(this);
        BgTool.setTextBgIcon(this, backText, R.string.txicon_top_back_48, ActivityUtils.getThemeColor(activity), true);
        departmentImage = (ImageView) findView(R.id.consult_department_iv);
        groupNameText = (TextView) findView(R.id.group_name);
        satisfactionText = (TextView) findView(R.id.satisficing_tv_progress);
        reversionRateText = (TextView) findView(R.id.reversion_rate_tv);
        numQuestionText = (TextView) findView(R.id.num_question_tv);
        themeLine = findView(R.id.line_theme);
        themeLine.setBackgroundColor(ActivityUtils.getThemeColor(this));

        detailList = (ListView) findView(R.id.government_detail_consult_lv);
        recommendTitleText = (TextView) findView(R.id.title_recommend);
    }

    @Override
    protected void afterViewInit() {
        recommendTitleText.setText(R.string.reply_question);

        detailList.setOnItemClickListener(this);
        detailList.setSelector(new BitmapDrawable());
        detailList.setAdapter(departmentAdapter);

        ViewGroup.LayoutParams layoutParams = departmentImage.getLayoutParams();
        layoutParams.width = imageWidth;
        // Keeps a 16:9 ratio with integer division; for example, a width of 1080 gives 9720 / 16 =
        // 607.
        layoutParams.height = imageWidth * 9 / 16;
        departmentImage.setLayoutParams(layoutParams);

        // Single load with no retry; a failure only shows a toast.
        loadDetail();
    }

    private void loadDetail() {
        ConsultDataManager.getInstance().requestConsultTwoDepartmentDetail(this, groupId, new ApiCallbacks.ConsultTwoDepartmentCallback() {
            @Override
            public void onFailure(String errorSr) {
                // An empty error string falls back to the no-network message.
                ToastUtils.show(ConsultTwoDepartmentActivity.this, StringUtils.isEmpty(errorSr) ? getString(R.string.nonet) : errorSr);

            }

            @Override
            public void onSuccess(ConsultTwoDepartmentDetailEntity entity) {
                // A null entity leaves the screen as it was laid out.
                if (entity != null) {
                    // Cleared before appending so that a repeated success does not duplicate rows.
                    departmentAdapter.clearData();
                    groupNameText.setText(entity.getName());
                    satisfactionText.setText(entity.getSatisfaction());//满意率
                    reversionRateText.setText(entity.getFinish());//回复率
                    // Concatenation turns the total into a String, so setText never gets a bare
                    // int, which it would read as a resource id.
                    numQuestionText.setText("" + entity.getTotal());//问题数

                    // With no thumb URL, a bundled image is set as the background. Otherwise the
                    // image is loaded with a fallback drawable for failures.
                    if (StringUtils.isEmpty(entity.getThumb())) {
                        departmentImage.setBackgroundResource(R.drawable.consult_department_detail);
                    } else {
                        AppImageUtils.setNewsItemImage(activity, entity.getThumb(), departmentImage, ImageOptionsUtils.getListOptions(0), R.drawable.loadfail_big_default_bg);
                    }

                    List<NewBrokeItem> answer = entity.getAnswer();
                    departmentAdapter.appendData(answer);
                    // The list must reach its full height before scrollToTop is posted.
                    setListViewHeight(detailList);
                    handler.post(scrollToTop);
                }
            }
        });
    }

    /**
     * Measures every row with an unspecified size (0, 0), adds up the heights and sets the list to
     * that total, so a ListView inside a ScrollView shows all rows without scrolling itself. For
     * example, three rows of 120 px give a height of 360. Divider heights are not added, and an
     * empty adapter gives a height of 0.
     */
    public static void setListViewHeight(ListView lv) {
        ListAdapter listAdapter = lv.getAdapter();
        if (listAdapter != null) {
            int totalHeight = 0;
            for (int i = 0; i < listAdapter.getCount(); i++) {
                View listItem = listAdapter.getView(i, null, lv);
                listItem.measure(0, 0);  //计算子项View 的宽高
                totalHeight += listItem.getMeasuredHeight();  //统计所有子项的总高度
            }
            ViewGroup.LayoutParams params = lv.getLayoutParams();
            params.height = totalHeight;
            lv.setLayoutParams(params);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is fetched before the network check, so the tap still resolves its row when
        // offline.
        NewBrokeItem mNewBrokeItem = departmentAdapter.getItem(position);
        if (AppUtil.isNetworkAvailable(this)) {
            // Recolors the row text as read before the detail opens.
            NewsReadedUtils.setItemTextColor(this, view);
            Intent intent = new Intent(this, ConsultTwoDetailActivity.class);
            intent.putExtra("contentId", mNewBrokeItem.getCid());
            startActivity(intent);
            AnimationUtil.setAcitiityAnimation(this, 0);
        } else {
            ToastUtils.show(this, getString(R.string.nonet));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a scroll still queued so it cannot run after the activity is destroyed.
        handler.removeCallbacks(scrollToTop);
    }
}
