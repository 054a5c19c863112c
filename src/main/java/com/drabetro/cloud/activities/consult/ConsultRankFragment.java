/*
 * Shows a ranked list loaded from the server and filtered by three selections: the three-tab row
 * (mainCategory), the two-choice text switch (localCategory) and the period spinner (category),
 * plus the area id and level taken from the fragment arguments. A change to any selection goes
 * through refreshTabs, which repaints the highlights and then calls requestRankList.
 * requestRankList cancels any pending request before it starts a new one, so a new selection
 * replaces the request still running. The `loading` flag and `rankRequest` are shared by the
 * request, its callbacks, the retry image and the pause hooks, and a status overlay shows progress
 * or failure. Tapping a row opens a department detail screen or a nested ranking for a sub-area,
 * which gets the current selections.
 */
package com.drabetro.cloud.activities.consult;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.drabetro.cloud.adapters.ConsultRankAdapter;
import com.drabetro.cloud.adapters.ConsultSpinnerAdapter;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.entities.ConsultStartDataEntity;
import com.drabetro.cloud.entities.NewBrokeItem;
import com.drabetro.ctmediacloud.CTMediaCloudRequest;
import com.drabetro.ctmediacloud.OpenCmsClient;
import com.drabetro.ctmediacloud.base.BaseResultEntity;
import com.drabetro.ctmediacloud.base.CmsSubscriber;
import com.cmstopcloud.librarys.utils.FastJsonTools;
import com.wondertek.cj_yun.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 局领导排名Fragment
 */
public class ConsultRankFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Spinner position used directly as the period: 0 year, 1 month, 2 week, 3 day, in the order
     * the labels are added in initData. The default of 1 therefore selects the month ranking.
     */
    private int category = 1;
    /**
     * Selected tab: 0 left, 1 center, 2 right. It is sent with the request and given to the
     * adapter.
     */
    private int mainCategory = 0;
    /**
     * Selected text switch: 0 for the first, 1 for the second. It is sent with the request and
     * also decides what a row tap opens.
     */
    private int localCategory = 0;
    /**
     * 0 means no value was passed; afterViewInit then takes the level from startData.
     */
    private int startDataLevel = 0;//用于标记实际level(即同一个ConsultRankFragment)
    private ConsultStartDataEntity startData;
    private ConsultSpinnerAdapter spinnerAdapter;
    private ConsultRankAdapter rankAdapter;

    private RelativeLayout loadLayout;
    private ImageView loadImage;
    private TextView loadText;
    private ProgressBar loadProgress;

    private LinearLayout leftLayout;
    private LinearLayout centerLayout;
    private LinearLayout rightLayout;

    private ImageView leftIcon;
    private ImageView centerIcon;
    private ImageView rightIcon;
    private TextView leftText;
    private TextView centerText;
    private TextView rightText;
    private TextView myQuestionText;
    private TextView pointText;
    private TextView myAttentionText;
    private TextView rankTimeText;

    private View bottomLine;
    private View bottomLine2;

    private Spinner consultSpinner;
    private ListView rankList;
    private int areaId;
    private int level;

    /**
     * True from the start of a request until its callback runs or cancelRankRequest clears it; the
     * retry image is ignored while it is set.
     */
    private boolean loading = false;

    /**
     * Handle of the latest request, kept so that a new request or a pause can cancel it.
     */
    private OpenCmsClient rankRequest;

    @Override
    public void onClick(View v) {
        // Each tab and switch branch ends in refreshTabs, which reloads the list, so tapping the
        // tab already selected also reloads it.
        switch (v.getId()) {
            case R.id.my_question_consult://我的问题/本局提问
                localCategory = 0;
                refreshTabs();
                break;

            case R.id.my_attention_consult://我关注的/外局提问
                localCategory = 1;
                refreshTabs();
                break;

            case R.id.ll_left:
                mainCategory = 0;
                // The adapter gets the new tab before the reload starts.
                if (rankAdapter != null) {
                    rankAdapter.setCategory(mainCategory);
                }
                refreshTabs();
                break;

            case R.id.ll_center:
                mainCategory = 1;
                if (rankAdapter != null) {
                    rankAdapter.setCategory(mainCategory);
                }
                refreshTabs();
                break;

            case R.id.ll_right:
                mainCategory = 2;
                if (rankAdapter != null) {
                    rankAdapter.setCategory(mainCategory);
                }
                refreshTabs();
                break;

            // The overlay image doubles as a retry button once showStatus has shown a failure
            // image.
            case R.id.add_load_image:
                if (!loading) {
                    showStatus(R.drawable.loading, R.string.loading);
                    requestRankList();
                }
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rank_consult_two_fragment;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Null when no startData was passed; afterViewInit then skips the label setup.
        startData = (ConsultStartDataEntity) getArguments().get("startData");

        areaId = getArguments().getInt("areaid", 0);//Key是区域id，用于请求数据时候
        level = getArguments().getInt("level", 0);//如果是区域排名，当前的level
        category = getArguments().getInt("category", 1);//默认是月排名
        startDataLevel = getArguments().getInt("startDataLevel", 0);//如果是区域点击区域进来，当前level
        // Bundle.getInt without a default returns 0 when the key is missing, so the first tab and
        // the first switch are selected by default.
        mainCategory = getArguments().getInt("main_category");
        localCategory = getArguments().getInt("local_category");

        // The position of each label here is the category value sent to the server, so reordering
        // these lines changes which period is requested.
        ArrayList<String> list = new ArrayList<String>();
        list.add(getResources().getString(R.string.year_rank));
        list.add(getResources().getString(R.string.month_rank));
        list.add(getResources().getString(R.string.week_rank));
        list.add(getResources().getString(R.string.day_rank));

        spinnerAdapter = new ConsultSpinnerAdapter(currentActivity, android.R.layout.simple_spinner_item, list);
        // The adapter starts empty and is filled only by handleResponse.
        rankAdapter = new ConsultRankAdapter(mainCategory);
        rankAdapter.setData(currentActivity, new ArrayList());
    }

    @Override
    protected void initView(View view) {
        loadLayout = (RelativeLayout) findView(R.id.news_content_BigImageView);
        loadImage = (ImageView) findView(R.id.add_load_image);
        loadImage.setOnClickListener(this);
        loadText = (TextView) findView(R.id.add_load_text);
        loadProgress = (ProgressBar) findView(R.id.add_load_progress);
        // The overlay stays hidden until the first request calls showStatus.
        loadLayout.setVisibility(RelativeLayout.GONE);

        leftLayout = (LinearLayout) findView(R.id.ll_left);
        leftIcon = (ImageView) findView(R.id.iv_left);
        leftText = (TextView) findView(R.id.tv_left);

        centerLayout = (LinearLayout) findView(R.id.ll_center);
        centerIcon = (ImageView) findView(R.id.iv_center);
        centerText = (TextView) findView(R.id.tv_center);

        rightLayout = (LinearLayout) findView(R.id.ll_right);
        rightIcon = (ImageView) findView(R.id.iv_right);
        rightText = (TextView) findView(R.id.tv_right);

        myQuestionText = (TextView) findView(R.id.my_question_consult);
        bottomLine = findView(R.id.line_bottom);

        pointText = (TextView) findView(R.id.point);
        myAttentionText = (TextView) findView(R.id.my_attention_consult);
        bottomLine2 = findView(R.id.line_bottom_2);

        consultSpinner = (Spinner) findView(R.id.sp_consult);
        rankTimeText = (TextView) findView(R.id.rank_time);

        rankList = (ListView) findView(R.id.rank_list);
        rankList.setOnItemClickListener(this);
    }

    @Override
    protected void afterViewInit() {
        // The switch labels follow the level. For example, with startDataLevel 0 and a startData
        // level of 1, the labels become bureau and city_and_state. A nested screen opened by
        // onItemClick gets 2 and shows unit and county_and_district. Level 3 hides the second
        // switch and its separator. All of this is skipped when startData is null.
        if (startData != null) {
            startDataLevel = startDataLevel == 0 ? startData.getLevel() : startDataLevel;
            if (startDataLevel == 1) {//局领导
                myAttentionText.setVisibility(View.VISIBLE);
                pointText.setVisibility(View.VISIBLE);
                myQuestionText.setText(getResources().getString(R.string.bureau));
                myAttentionText.setText(getResources().getString(R.string.city_and_state));
            } else if (startDataLevel == 2 || level == 2) {//县长
                myAttentionText.setVisibility(View.VISIBLE);
                pointText.setVisibility(View.VISIBLE);
                myQuestionText.setText(getResources().getString(R.string.unit));
                myAttentionText.setText(getResources().getString(R.string.county_and_district));
            } else if (startDataLevel == 3 || level == 3) {//乡镇长排名
                myAttentionText.setVisibility(View.GONE);
                pointText.setVisibility(View.GONE);
            }
        }

        // The date is the device's current day, formatted once when the view is built, not a time
        // returned by the server.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String date = sDateFormat.format(new Date());
        rankTimeText.setText(String.format(getResources().getString(R.string.update_time), date));

        bottomLine.setBackgroundColor(ActivityUtils.getThemeColor(currentActivity));
        bottomLine2.setBackgroundColor(ActivityUtils.getThemeColor(currentActivity));
        consultSpinner.setAdapter(spinnerAdapter);
        consultSpinner.setOnItemSelectedListener(spinnerListener);

        rankList.setAdapter(rankAdapter);

        leftLayout.setOnClickListener(this);
        centerLayout.setOnClickListener(this);
        rightLayout.setOnClickListener(this);
        myQuestionText.setOnClickListener(this);
        myAttentionText.setOnClickListener(this);
        // This call makes the first request; no separate initial load exists.
        refreshTabs();
    }

    private AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The position becomes the period value directly, following the label order from
            // initData.
            category = position;
            // cancelRankRequest leaves loading false, so the check below always passes here.
            cancelRankRequest();
            if (!loading) {
                showStatus(R.drawable.loading, R.string.loading);
                //做排名类型刷新
                requestRankList();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Greys everything, highlights the selected tab, then calls updateTabIndicator, which reloads.
     * Any caller of this method therefore triggers a request. A mainCategory outside 0..2 leaves
     * all three tabs grey.
     */
    private void refreshTabs() {
        resetTabColors();
        if (mainCategory == 0) {
            ActivityUtils.setViewPictureColor(currentActivity, leftIcon, ActivityUtils.getThemeColor(currentActivity));
            leftText.setTextColor(ActivityUtils.getThemeColor(currentActivity));
        } else if (mainCategory == 1) {
            ActivityUtils.setViewPictureColor(currentActivity, centerIcon, ActivityUtils.getThemeColor(currentActivity));
            centerText.setTextColor(ActivityUtils.getThemeColor(currentActivity));
        } else if (mainCategory == 2) {
            ActivityUtils.setViewPictureColor(currentActivity, rightIcon, ActivityUtils.getThemeColor(currentActivity));
            rightText.setTextColor(ActivityUtils.getThemeColor(currentActivity));
        }
        updateTabIndicator();
    }

    private void updateTabIndicator() {
        if (localCategory == 0) {//本人/本局提问
            myQuestionText.setTextColor(ActivityUtils.getThemeColor(currentActivity));
            bottomLine.setVisibility(View.VISIBLE);
        } else {//我关注的/外局提问
            myAttentionText.setTextColor(ActivityUtils.getThemeColor(currentActivity));
            bottomLine2.setVisibility(View.VISIBLE);
        }
        // The only place on the refreshTabs path where data is loaded.
        requestRankList();//刷新数据并展示
    }

    /**
     * Clears loading only when a request was pending; the overlay is left unchanged.
     */
    private void cancelRankRequest() {
        if (loading) {
            cancelApiRequest(rankRequest);
            loading = false;
        }
    }

    private void requestRankList() {
        // After this line loading is false, so the branch below always runs. Each call replaces
        // any earlier request instead of being skipped.
        cancelRankRequest();
        if (!loading) {
            showStatus(R.drawable.loading, R.string.loading);
            loading = true;
            // The argument order is tab, switch, period, area id, level. The reply is requested as
            // a raw String and parsed by hand in handleResponse.
            rankRequest = CTMediaCloudRequest.getInstance().requestConsultRankList(mainCategory,
                    localCategory, category, areaId, level, String.class, new CmsSubscriber<String>(currentActivity) {
                        @Override
                        public void onSuccess(String response) {
                            handleResponse(response);
                        }

                        public void handleResponse(String response) {
                            // Cleared first so the retry image works again even if parsing throws.
                            loading = false;
                            List<NewBrokeItem> entity = null;

                            try {
                                BaseResultEntity baseResult = FastJsonTools.createJsonBean(response, BaseResultEntity.class);
                                // The list is read only from data.stat when state is true. A false
                                // state or any missing level leaves entity null, which is shown as
                                // a failure.
                                if (baseResult.isState() && baseResult.getData() != null && baseResult.getData().getStat() != null) {
                                    entity = FastJsonTools.createJsonToListBean(baseResult.getData().getStat(), NewBrokeItem.class);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // entity is still null here, so the check below shows the same
                                // failure status again.
                                showStatus(R.drawable.comment_nodata, R.string.load_fail_null);
                            }
                            // An empty but non-null list still clears the adapter and hides the
                            // overlay, so an empty result appears as an empty list rather than as
                            // a failure.
                            if (entity != null) {
                                rankAdapter.clearData();
                                rankAdapter.appendData(entity);
                                loadLayout.setVisibility(RelativeLayout.GONE);
                            } else {
                                showStatus(R.drawable.comment_nodata, R.string.load_fail_null);
                            }
                        }

                        @Override
                        public void onFailure(String errStr) {
                            // The adapter keeps its previous rows; the failure overlay is shown
                            // over them.
                            loading = false;
                            showStatus(R.drawable.comment_nodata, R.string.load_fail_null);
                        }
                    });
        }
    }

    /**
     * Both indicator lines become INVISIBLE rather than GONE, so they keep their space. The last
     * line keeps the spinner in step with category.
     */
    private void resetTabColors() {
        ActivityUtils.setViewPictureColor(currentActivity, leftIcon, getResources().getColor(R.color.color_999999));
        ActivityUtils.setViewPictureColor(currentActivity, centerIcon, getResources().getColor(R.color.color_999999));
        ActivityUtils.setViewPictureColor(currentActivity, rightIcon, getResources().getColor(R.color.color_999999));

        leftText.setTextColor(getResources().getColor(R.color.color_999999));
        centerText.setTextColor(getResources().getColor(R.color.color_999999));
        rightText.setTextColor(getResources().getColor(R.color.color_999999));
        bottomLine.setVisibility(View.INVISIBLE);
        bottomLine2.setVisibility(View.INVISIBLE);

        myQuestionText.setTextColor(getResources().getColor(R.color.color_999999));
        myAttentionText.setTextColor(getResources().getColor(R.color.color_999999));
        consultSpinner.setSelection(category);
    }

    /**
     * Picks the overlay's look by comparing resource ids. R.drawable.loading shows the progress
     * bar. Any other drawable shows as a still image, which is the clickable retry target
     * add_load_image.
     */
    private void showStatus(int drawableId, int strId) {
        loadLayout.setVisibility(RelativeLayout.VISIBLE);
        loadText.setText(strId);
        if (drawableId == R.drawable.loading) {
            loadProgress.setVisibility(ProgressBar.VISIBLE);
            loadImage.setVisibility(ImageView.GONE);
        } else {
            loadImage.setVisibility(ImageView.VISIBLE);
            loadProgress.setVisibility(ProgressBar.GONE);
            loadImage.setImageResource(drawableId);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Guards against taps while the adapter has no rows.
        if (rankAdapter == null || rankAdapter.getList() == null || rankAdapter.getCount() <= 0) {
            return;
        }

        // For the first switch, the row's groupid opens the department detail screen.
        if (localCategory == 0) {//本局领导
            String groupid = ((NewBrokeItem) rankAdapter.getList().get(position)).getGroupid();
            Intent intent = new Intent(currentActivity, ConsultTwoDepartmentActivity.class);
            intent.putExtra("groupid", groupid);
            startActivity(intent);
        } else {
            NewBrokeItem area = (NewBrokeItem) rankAdapter.getList().get(position);
            // Only level-2 rows with a positive areaid open a nested ranking; taps on other rows
            // do nothing.
            if (area.getLevel() == 2 && area.getAreaid() > 0) {//下级排名
                Intent intent = new Intent(currentActivity, ConsultRankActivity.class);
                intent.putExtra("areaid", ((NewBrokeItem) rankAdapter.getList().get(position)).getAreaid());
                intent.putExtra("level", ((NewBrokeItem) rankAdapter.getList().get(position)).getLevel());
                intent.putExtra("category", category);
                intent.putExtra("main_category", mainCategory);
                intent.putExtra("local_category", localCategory);
                intent.putExtra("startData", startData);
                // The nested level is startData's level plus one, not this fragment's
                // startDataLevel. With a startData level of 1, the nested screen gets 2 and shows
                // the unit and county labels.
                intent.putExtra("startDataLevel", startData.getLevel() + 1);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onTabPauseFragment() {
        super.onTabPauseFragment();
        // Stops the pending request when the tab is left so its callback does not update a hidden
        // list.
        cancelApiRequest(rankRequest);
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        // Same cancellation when the fragment pauses.
        cancelApiRequest(rankRequest);
    }
}
