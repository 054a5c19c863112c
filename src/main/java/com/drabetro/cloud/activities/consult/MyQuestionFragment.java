/*
 * Shows the signed-in member's consultation questions as a paged pull-to-refresh list and lets the
 * user rate one consultation in a rating panel inside the layout. A pull-down, the retry image or
 * a successful rating loads page 1 and replaces the adapter rows; scroll loading asks for nextPage
 * and appends. All loads pass through loadMyQuestions, whose loading flag allows one request at a
 * time, and onLoadComplete clears it. The rating flow runs in this order: an item reports action
 * -1, which stores consultId and shows the panel; three groups of three buttons set values 1 to 3;
 * confirm submits once all three are nonzero. The last successful load time is kept in seconds
 * under "MYQUESTION", and reloadData uses it to decide whether a refresh is due. On destroy,
 * shared audio players held in AppData are paused and then cleared.
 */
package com.drabetro.cloud.activities.consult;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.adapters.ConsultMyQuestionAdapter;
import com.drabetro.cloud.base.AccountUtils;
import com.drabetro.cloud.base.AppData;
import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.entities.AccountEntity;
import com.drabetro.cloud.entities.ConsultDetailEntity;
import com.drabetro.cloud.entities.ConsultMyQuestionDataEntity;
import com.drabetro.cloud.entities.ConsultStartDataEntity;
import com.drabetro.cloud.views.ConsultTwoDetailAudioView;
import com.drabetro.ctmediacloud.CTMediaCloudRequest;
import com.drabetro.ctmediacloud.OpenCmsClient;
import com.drabetro.ctmediacloud.base.CmsSubscriber;
import com.cmstopcloud.librarys.utils.DialogUtils;
import com.cmstopcloud.librarys.utils.TimerUtils;
import com.cmstopcloud.librarys.utils.ToastUtils;
import com.cmstopcloud.librarys.utils.XmlUtils;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshBases;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshListView;
import com.loopj.android.http.RequestHandle;
import com.wondertek.cj_yun.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的提问
 *
 */
public class MyQuestionFragment extends BaseFragment implements ConsultMyQuestionAdapter.OnConsultItemClickListener, PullToRefreshBases.OnRefreshListener<ListView> {

    private ConsultStartDataEntity startData;

    /**
     * Seconds since the epoch of the last successful load, loaded from and saved to the
     * "MYQUESTION" key. A value of 0 means never loaded, or forced stale by the retry image or a
     * rating.
     */
    private long lastRefreshTime = 0;
    /**
     * 正在加载
     */
    private boolean loading = false;
    /**
     * Assigned only from a first-page result; onPullUpToRefresh reads it to choose between
     * requesting nextPage and reporting the end of the data.
     */
    private boolean hasNextPage;

    /**
     * Page number to request next. It stays 1 until a page with data arrives, so a pull-up before
     * then reloads page 1. After page n loads it becomes n + 1; for example, loading page 1 sets
     * it to 2.
     */
    private int nextPage = 1;

    private RelativeLayout loadingLayout;
    private ImageView loadImage;
    private ProgressBar loadProgress;
    private TextView loadText;

    /**
     * Rows asked for in each list request.
     */
    private int pageSize = 15;

    private PullToRefreshListView pullRefreshList;
    private ListView listView;
    private ConsultMyQuestionAdapter adapter;

    private RequestHandle apiRequest;
    private Dialog progressDialog;

    private AppData appData;

    private ImageView closeDialog;
    /***
     * 评价dialog
     */
    private RelativeLayout assessmentDialog;

    private TextView satisfiedAttitude;
    private TextView commonAttitude;
    private TextView dissatisfiedAttitude;

    private TextView satisfiedSolve;
    private TextView commonSolve;
    private TextView dissatisfiedSolve;

    private TextView satisfiedLevel;
    private TextView commonLevel;
    private TextView dissatisfiedLevel;

    /***
     * 评价问题的服务标识
     */
    private String consultId;

    /***
     * 满意度
     */
    private int satisfactionLevel;

    /***
     * 是否解决问题
     */
    private int solveRating;

    /***
     * 服务态度
     */
    private int attitudeRating;

    /***
     * 提交按钮
     */
    private Button confirmButton;

    /**
     * Kept so that both pause callbacks can cancel a rating submission that is still running.
     */
    private OpenCmsClient assessmentRequest;

    /**
     * Read once here; its member id goes with every list request, so it must be non-null before
     * the first load.
     */
    private AccountEntity account;

    @Override
    protected int getLayoutId() {
        return R.layout.my_question_consult_two_fragment;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Reads the bundle the host activity built; the value is handed to the adapter in
        // afterViewInit.
        startData = (ConsultStartDataEntity) getArguments().getSerializable("startData");
        progressDialog = DialogUtils.getInstance(currentActivity).createProgressDialog(null);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(true);
        appData = AppData.getInstance();

        account = AccountUtils.getAccountEntity(currentActivity);
    }

    @Override
    protected void initView(View rootView) {
        pullRefreshList = (PullToRefreshListView) findView(R.id.my_question_ptrlv);
        // The status area that showStatus fills with a spinner or an image plus text, and that a
        // first-page load with data hides again.
        loadingLayout = (RelativeLayout) findView(R.id.news_content_BigImageView);
        loadImage = (ImageView) findView(R.id.add_load_image);
        // Tapping the status image retries page 1 (see the add_load_image case in onClick).
        loadImage.setOnClickListener(this);
        loadProgress = (ProgressBar) findView(R.id.add_load_progress);
        loadText = (TextView) findView(R.id.add_load_text);
        loadText.setText(getString(R.string.pushmsg_center_load_more_ongoing_text));

        closeDialog = (ImageView) findView(R.id.close_dialog);
        assessmentDialog = (RelativeLayout) findView(R.id.assetment_dialog_rl);

        satisfiedAttitude = (TextView) findView(R.id.satisfied_consult);
        commonAttitude = (TextView) findView(R.id.common_consult);
        dissatisfiedAttitude = (TextView) findView(R.id.dissatisfied_consult);

        satisfiedSolve = (TextView) findView(R.id.satisfied_consult_2);
        commonSolve = (TextView) findView(R.id.common_consult_2);
        dissatisfiedSolve = (TextView) findView(R.id.dissatisfied_consult_2);

        satisfiedLevel = (TextView) findView(R.id.satisfied_consult_3);
        commonLevel = (TextView) findView(R.id.common_consult_3);
        dissatisfiedLevel = (TextView) findView(R.id.dissatisfied_consult_3);

        confirmButton = (Button) findView(R.id.confirm);
    }

    @Override
    protected void afterViewInit() {
        confirmButton.setOnClickListener(this);
        closeDialog.setOnClickListener(this);

        satisfiedAttitude.setOnClickListener(this);
        commonAttitude.setOnClickListener(this);
        dissatisfiedAttitude.setOnClickListener(this);

        satisfiedSolve.setOnClickListener(this);
        commonSolve.setOnClickListener(this);
        dissatisfiedSolve.setOnClickListener(this);

        satisfiedLevel.setOnClickListener(this);
        commonLevel.setOnClickListener(this);
        dissatisfiedLevel.setOnClickListener(this);

        // Later pages come from scroll loading as the list reaches its end, not from a pull-up
        // gesture.
        pullRefreshList.setPullLoadEnabled(false);
        pullRefreshList.setScrollLoadEnabled(true);

        listView = (ListView) pullRefreshList.getRefreshableView();
        adapter = new ConsultMyQuestionAdapter();
        adapter.setStartData(startData);
        // Starts the adapter with an empty list so it has data before the first response arrives.
        adapter.setData(currentActivity, new ArrayList<ConsultDetailEntity>());
        adapter.setOnConsultItemClickListener(this);
        listView.setAdapter(adapter);
        // An empty drawable as the selector removes the row press highlight.
        listView.setSelector(new BitmapDrawable());
        listView.setDividerHeight((int) getResources().getDimension(R.dimen.DIMEN_10PX));
        showStatus(R.drawable.loading, R.string.loading);

        pullRefreshList.setOnRefreshListener(this);
        // Stored in seconds with default 0; the label formatter takes milliseconds, hence the
        // factor 1000.
        lastRefreshTime = XmlUtils.getInstance(currentActivity).getKeyLongValue("MYQUESTION", 0);
        if (pullRefreshList != null) {
            String label = TimerUtils.formatFreshDateTime(lastRefreshTime * 1000);
            pullRefreshList.setLastUpdatedLabel(label);
        }
        // Starts the first load through the same pull-down path a user pull takes, which ends in
        // onPullDownToRefresh and page 1.
        pullRefreshList.doPullRefreshing(true, 50);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm:
                // The checks run in the order satisfaction, solve, attitude, and only the first
                // missing value is toasted. Each value is 1, 2 or 3 from the button cases below,
                // and 0 means not chosen.
                if (satisfactionLevel == 0) {
                    ToastUtils.show(currentActivity, currentActivity.getString(R.string.evaluate_result_satisfaction_level));
                } else if (solveRating == 0) {
                    ToastUtils.show(currentActivity, currentActivity.getString(R.string.evaluate_solve_question_or_not));
                } else if (attitudeRating == 0) {
                    ToastUtils.show(currentActivity, currentActivity.getString(R.string.evaluate_staff_attitude));
                } else {
                    submitAssessment(satisfactionLevel, solveRating, attitudeRating);
                }
                break;
            case R.id.close_dialog:
                // Closing the dialog clears the three ratings and their buttons.
                satisfactionLevel = solveRating = attitudeRating = 0;
                updateRatingSelection(0);
                updateRatingSelection(1);
                updateRatingSelection(2);
                assessmentDialog.setVisibility(View.GONE);
                break;
            case R.id.satisfied_consult:
                // Each rating case sets its value, then resets its own group's three buttons
                // through updateRatingSelection, and only then highlights the chosen one;
                // reversing the steps would undo the highlight. Group 0 is attitude, 1 is solve
                // and 2 is satisfaction.
                attitudeRating = 1;
                updateRatingSelection(0);
                satisfiedAttitude.setBackgroundResource(R.drawable.shape_oval_bg_selector);
                satisfiedAttitude.setTextColor(getResources().getColor(R.color.color_ffffff));
                break;
            case R.id.common_consult:
                attitudeRating = 2;
                updateRatingSelection(0);
                commonAttitude.setBackgroundResource(R.drawable.shape_oval_bg_selector);
                commonAttitude.setTextColor(getResources().getColor(R.color.color_ffffff));
                break;
            case R.id.dissatisfied_consult:
                attitudeRating = 3;
                updateRatingSelection(0);
                dissatisfiedAttitude.setBackgroundResource(R.drawable.shape_oval_bg_selector);
                dissatisfiedAttitude.setTextColor(getResources().getColor(R.color.color_ffffff));
                break;
            case R.id.satisfied_consult_2:
                solveRating = 1;
                updateRatingSelection(1);
                satisfiedSolve.setBackgroundResource(R.drawable.shape_oval_bg_selector);
                satisfiedSolve.setTextColor(getResources().getColor(R.color.color_ffffff));
                break;
            case R.id.common_consult_2:
                solveRating = 2;
                updateRatingSelection(1);
                commonSolve.setBackgroundResource(R.drawable.shape_oval_bg_selector);
                commonSolve.setTextColor(getResources().getColor(R.color.color_ffffff));
                break;
            case R.id.dissatisfied_consult_2:
                solveRating = 3;
                updateRatingSelection(1);
                dissatisfiedSolve.setBackgroundResource(R.drawable.shape_oval_bg_selector);
                dissatisfiedSolve.setTextColor(getResources().getColor(R.color.color_ffffff));
                break;
            case R.id.satisfied_consult_3:
                satisfactionLevel = 1;
                updateRatingSelection(2);
                satisfiedLevel.setBackgroundResource(R.drawable.shape_oval_bg_selector);
                satisfiedLevel.setTextColor(getResources().getColor(R.color.color_ffffff));
                break;
            case R.id.common_consult_3:
                satisfactionLevel = 2;
                updateRatingSelection(2);
                commonLevel.setBackgroundResource(R.drawable.shape_oval_bg_selector);
                commonLevel.setTextColor(getResources().getColor(R.color.color_ffffff));
                break;
            case R.id.dissatisfied_consult_3:
                satisfactionLevel = 3;
                updateRatingSelection(2);
                dissatisfiedLevel.setBackgroundResource(R.drawable.shape_oval_bg_selector);
                dissatisfiedLevel.setTextColor(getResources().getColor(R.color.color_ffffff));
                break;
            case R.id.add_load_image:
                // Zeroing makes reloadData treat the data as stale even if this retry fails; a
                // success saves a fresh time.
                lastRefreshTime = 0;
                // A tap while a load is running is ignored rather than queued.
                if (!loading) {
                    showStatus(R.drawable.loading, R.string.loading);
                    loadMyQuestions(true, 1);
                }
                break;
        }
    }

    /***
     * 提交评价
     */
    private void submitAssessment(int level, int solve, int attitude) {

        // The arguments go in the order satisfaction, solve, attitude, followed by the consultId
        // stored when the panel was last opened.
        assessmentRequest = CTMediaCloudRequest.getInstance().requestAssetmentConsult(level, solve, attitude, consultId, new CmsSubscriber<Object>(currentActivity) {
            @Override
            public void onSuccess(Object result) {
                ToastUtils.show(currentActivity, currentActivity.getString(R.string.evaluate_success));
                assessmentDialog.setVisibility(View.GONE);
                /**更新评论选择**/
                satisfactionLevel = solveRating = attitudeRating = 0;
                updateRatingSelection(0);
                updateRatingSelection(1);
                updateRatingSelection(2);
                // After a stored rating, page 1 is reloaded the same way the retry image does it.
                lastRefreshTime = 0;
                if (!loading) {
                    showStatus(R.drawable.loading, R.string.loading);
                    loadMyQuestions(true, 1);
                }
            }

            @Override
            public void onFailure(String msg) {
                // On failure the panel stays open with the selections kept, so confirm can be
                // pressed again.
                ToastUtils.show(currentActivity, msg);
            }
        });
    }

    /**
     * 加载数据
     *
     * @param isFirst  是否第一次加载
     * @param nextPage 下一页
     */
    private void loadMyQuestions(final boolean isFirst, final int nextPage) {
        // A second call while a request is running is dropped. A pull-down gesture made during a
        // scroll load then keeps its indicator until the running request ends, because
        // onLoadComplete stops both animations.
        if (loading) {
            return;
        }
        loading = true;
        CTMediaCloudRequest.getInstance().requestConsultMyQuestion(account.getMemberid(), pageSize, nextPage, ConsultMyQuestionDataEntity.class, new CmsSubscriber<ConsultMyQuestionDataEntity>(currentActivity) {


            @Override
            public void onSuccess(ConsultMyQuestionDataEntity entity) {
                handleResult(entity);
            }

            // Calls onLoadComplete first, so the loading flag is cleared and the animations end
            // before the rows change.
            public void handleResult(ConsultMyQuestionDataEntity entity) {
                onLoadComplete(entity);
                if (isFirst) {
                    hasNextPage = entity.isNextpage();
                    if (entity.getData() != null) {
                        // The parameter shadows the field, so the qualified name writes the field;
                        // a result for page 1 sets it to 2.
                        MyQuestionFragment.this.nextPage = nextPage + 1;
                        // Clearing before appending makes a first-page load replace the rows
                        // instead of adding to them.
                        adapter.clearData();
                        List<ConsultDetailEntity> data = entity.getData();
                        adapter.appendData(data);
                        loadingLayout.setVisibility(View.GONE);
                    } else {
                        // Rows from an earlier load stay in the adapter underneath the status area
                        // shown here.
                        showStatus(R.drawable.comment_nodata, R.string.load_fail_null);
                    }
                } else {
                    // A later page with no data leaves nextPage unchanged, so the next scroll load
                    // asks for the same page again.
                    if (entity.getData() != null) {
                        MyQuestionFragment.this.nextPage = nextPage + 1;
                        List<ConsultDetailEntity> data = entity.getData();
                        adapter.appendData(data);
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                // Passing null resets the loading flag and ends the pull animations without
                // changing has-more-data. The refresh time is not saved for a failed load.
                onLoadComplete((ConsultMyQuestionDataEntity) null);
                // Shown only when the first page fails; a later page keeps the loaded rows visible.
                if (isFirst) {
                    showStatus(R.drawable.loading_cup, R.string.load_fail);
                }
                ToastUtils.show(currentActivity, currentActivity.getString(R.string.dataisfail));
            }
        });
    }


    /**
     * 刷新到第一页
     */
    private void refreshFirstPage() {
        loadMyQuestions(true, 1);
    }

    /**
     * The loading drawable works as a marker: it shows the spinner and hides the image, while any
     * other drawable id is shown as the image.
     */
    private void showStatus(int img, int msgid) {
        loadingLayout.setVisibility(View.VISIBLE);
        loadText.setText(msgid);
        if (img == R.drawable.loading) {
            loadProgress.setVisibility(View.VISIBLE);
            loadImage.setVisibility(View.GONE);
        } else {
            loadImage.setVisibility(View.VISIBLE);
            loadProgress.setVisibility(View.GONE);
            loadImage.setImageResource(img);
        }
    }

    /**
     * 加载完成一次
     */
    private void onLoadComplete(ConsultMyQuestionDataEntity data) {
        loading = false;
        pullRefreshList.onPullDownRefreshComplete();
        pullRefreshList.onPullUpRefreshComplete();
        // A loaded page sets whether further loading is possible; a null result leaves the current
        // state alone.
        if (data != null) {
            pullRefreshList.setHasMoreData(data.isNextpage());
            saveRefreshTime();
        }
    }

    /**
     * 保存刷新时间
     */
    private void saveRefreshTime() {
        String label = TimerUtils.formatFreshDateTime(System.currentTimeMillis());
        // The label uses milliseconds and the stored value uses seconds, so the same moment is
        // read twice in two units.
        lastRefreshTime = System.currentTimeMillis() / 1000;
        XmlUtils.getInstance(currentActivity).saveKey("MYQUESTION", lastRefreshTime);
        pullRefreshList.setLastUpdatedLabel(label);
    }

    /**
     * 距上次刷新超过5分钟或从未刷新时重新加载
     */
    @Override
    public void reloadData() {
        // Example: lastRefreshTime 1000 and a current time of 1301 seconds give 301 > 300, so a
        // refresh starts; at 1300 it does not.
        if (pullRefreshList != null && ((System.currentTimeMillis() / 1000) - lastRefreshTime > 300 || lastRefreshTime == 0)) {
            pullRefreshList.doPullRefreshing(true, 50);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBases<ListView> refreshView) {
        // A pull-down always restarts from page 1.
        refreshFirstPage();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBases<ListView> refreshView) {
        // nextPage 1 means no page with data has loaded yet, so page 1 is fetched as a first load.
        if (nextPage > 1) {
            if (hasNextPage) {
                loadMyQuestions(false, nextPage);
            } else {
                // With no further page, no request is made: the loading flag and both animations
                // are reset, the list is marked as having no more data, and the end-of-data toast
                // is shown.
                loading = false;
                pullRefreshList.onPullDownRefreshComplete();
                pullRefreshList.onPullUpRefreshComplete();
                pullRefreshList.setHasMoreData(false);
                ToastUtils.show(currentActivity, currentActivity.getString(R.string.dataisover));
            }
        } else {
            refreshFirstPage();
        }
    }

    @Override
    public void onConsultItemClick(View view, int action, String contId) {
        /**打开评价弹框**/
        if (action == -1) {
            this.consultId = contId;
            assessmentDialog.setVisibility(View.VISIBLE);
        } else {
            // The content view belongs to the clicked row, so the search starts at the clicked
            // view and climbs toward the row.
            LinearLayout con = (LinearLayout) findInItem(view, R.id.consultdetail_suggest_content);
            switch (view.getId()) {
                case R.id.expansion_icon_tv:
                    con.setVisibility(View.VISIBLE);
                    break;
                case R.id.expansion_tv:
                    con.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Searches the view's own subtree, then each ancestor's subtree in turn, and stops at the
     * first match or when the parent is no longer a View. It returns null if nothing matches. The
     * nearest ancestor is searched first, so the clicked row's own content is found before that of
     * other rows.
     */
    private View findInItem(View view, int id) {
        View found = view.findViewById(id);
        while (found == null && view.getParent() instanceof View) {
            view = (View) view.getParent();
            found = view.findViewById(id);
        }
        return found;
    }

    /**
     * 更新评论选择
     */
    public void updateRatingSelection(int flag) {
        // Restores the unselected style for one group only: 0 for attitude, 1 for solve, 2 for
        // satisfaction. Any other flag does nothing. The stored rating values are not changed
        // here.
        if (flag == 0) {
            satisfiedAttitude.setBackgroundResource(R.drawable.shape_oval_bg_selector_no);
            commonAttitude.setBackgroundResource(R.drawable.shape_oval_bg_selector_no);
            dissatisfiedAttitude.setBackgroundResource(R.drawable.shape_oval_bg_selector_no);
            satisfiedAttitude.setTextColor(getResources().getColor(R.color.color_2589ff));
            commonAttitude.setTextColor(getResources().getColor(R.color.color_2589ff));
            dissatisfiedAttitude.setTextColor(getResources().getColor(R.color.color_2589ff));
        } else if (flag == 1) {
            satisfiedSolve.setBackgroundResource(R.drawable.shape_oval_bg_selector_no);
            commonSolve.setBackgroundResource(R.drawable.shape_oval_bg_selector_no);
            dissatisfiedSolve.setBackgroundResource(R.drawable.shape_oval_bg_selector_no);
            satisfiedSolve.setTextColor(getResources().getColor(R.color.color_2589ff));
            commonSolve.setTextColor(getResources().getColor(R.color.color_2589ff));
            dissatisfiedSolve.setTextColor(getResources().getColor(R.color.color_2589ff));
        } else if (flag == 2) {
            satisfiedLevel.setBackgroundResource(R.drawable.shape_oval_bg_selector_no);
            commonLevel.setBackgroundResource(R.drawable.shape_oval_bg_selector_no);
            dissatisfiedLevel.setBackgroundResource(R.drawable.shape_oval_bg_selector_no);
            satisfiedLevel.setTextColor(getResources().getColor(R.color.color_2589ff));
            commonLevel.setTextColor(getResources().getColor(R.color.color_2589ff));
            dissatisfiedLevel.setTextColor(getResources().getColor(R.color.color_2589ff));
        }
    }

    /***
     * 音频资源释放
     **/
    @Override
    public void onDestroy() {
        // Pauses shared players before clearing them from the app-wide maps. The clears still
        // run if a pause throws IllegalStateException.
        stopAllPlayers();
        // Runs after the audio cleanup and before the base class teardown.
        cancleApiRequest(currentActivity, apiRequest);
        super.onDestroy();
    }

    public void stopAllPlayers() {
        try {
            pauseAllPlayers();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } finally {
            appData.clearBrokeDetailAudioViewMap();
            appData.clearPlayerMap();
        }
    }

    /**
     * 暂停所有音频
     */
    public void pauseAllPlayers() {
        // Assumes every map value is a MediaPlayer or a ConsultTwoDetailAudioView; a different type
        // would fail the cast.
        for (String s : appData.getPlayerMap().keySet()) {
            ((MediaPlayer) appData.getPlayerMap().get(s)).pause();
        }
        // Audio views are paused after the media players, through their own pausePlay.
        for (String string : appData.getBrokeDetailAudioViewMap().keySet()) {
            ((ConsultTwoDetailAudioView) appData.getBrokeDetailAudioViewMap().get(string)).pausePlay();
        }
    }

    @Override
    public void onTabPauseFragment() {
        super.onTabPauseFragment();
        // Only the rating submission is cancelled on a tab pause; a running list load continues.
        cancelApiRequest(assessmentRequest);
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        // Same cancellation as a tab pause, for the fragment's own pause.
        cancelApiRequest(assessmentRequest);
    }
}
