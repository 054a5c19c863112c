/*
 * Shows a category list that feeds a paged, pull-to-refresh list of platforms, plus a search box
 * that swaps the categories out for keyword results. Startup loads the categories, puts a local
 * recommended entry first, then loads page 1. Choosing a category, pulling down, scrolling to the
 * end and searching all lead into loadPlatformList, which reads the shared page, areaId, sortType,
 * keyword and isLoading fields. Entering search copies the current list into cachedPlatformList,
 * and emptying the box copies it back and restores page from firstPage. Subscribe and unsubscribe
 * events arrive over EventBus with a list position, and they update that row's count and flag once
 * the server answers.
 */
package com.drabetro.cloud.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.adapters.PlatformListAdapter;
import com.drabetro.cloud.adapters.PlatformTypeAdapter;
import com.drabetro.cloud.api.ApiCallbacks;
import com.drabetro.cloud.api.ConsultDataManager;
import com.drabetro.cloud.base.AccountUtils;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.AppData;
import com.drabetro.cloud.base.BaseFragmentActivity;
import com.drabetro.cloud.entities.AccountEntity;
import com.drabetro.cloud.entities.EBPlatformEntity;
import com.drabetro.cloud.entities.PlatformCommon;
import com.drabetro.cloud.entities.PlatformDetailEntity;
import com.drabetro.cloud.entities.PlatformListEntity;
import com.drabetro.cloud.entities.PlatformTypeListEntity;
import com.drabetro.cloud.entities.SplashStartEntity;
import com.drabetro.ctmediacloud.util.DeviceUtils;
import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.cmstopcloud.librarys.utils.BgTool;
import com.cmstopcloud.librarys.utils.TimerUtils;
import com.cmstopcloud.librarys.utils.ToastUtils;
import com.cmstopcloud.librarys.utils.XmlUtils;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshBases;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshListView;
import com.loopj.android.http.RequestHandle;
import com.wondertek.cj_yun.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own listener for clicks, text edits, focus, item clicks in both lists, the
 * keyboard search action and pull-to-refresh, so the callbacks below tell their sources apart by
 * view id or by the state fields.
 */
public class PlatformMoreActivity extends BaseFragmentActivity implements TextWatcher, View.OnFocusChangeListener,
        AdapterView.OnItemClickListener, TextView.OnEditorActionListener, PullToRefreshBases.OnRefreshListener<ListView> {


    private LinearLayout platformMoreLayout;
    /**
     * Loading and failure overlay for the platform list request. showLoadState drives it, and it
     * is hidden when a page arrives.
     */
    private LinearLayout loadLayout;
    /**
     * Loading and failure overlay for the category request. showLoadFailure turns its image into a
     * tap-to-retry button.
     */
    private RelativeLayout addLoadLayout;
    private ImageView addLoadImage;
    private ImageView loadImage;
    private ProgressBar addLoadProgress;
    private ProgressBar loadProgress;
    private TextView addLoadText;
    private TextView loadText;
    private RelativeLayout titleLayout;
    private TextView rightIndicator;
    private TextView centerIndicator;
    private TextView funcIndicator;
    private ListView typeListView;
    private EditText searchInput;
    private ImageView searchClean;
    private TextView searchButton;
    private PlatformTypeAdapter typeAdapter;
    private List<PlatformTypeListEntity.PlatformTypeEntity> typeList;
    /**
     * Kept only so that onDestroy can cancel the category request.
     */
    private RequestHandle typesRequest;
    /**
     * Filled lazily by getMemberId and passed unchanged to every list and subscribe request.
     */
    private String memberId;

    private PullToRefreshListView contentRefreshView;
    private ListView contentListView;
    private PlatformListAdapter platformAdapter;
    private List<PlatformDetailEntity> platformList;
    /**
     * Handle of the latest list request. Each restart (category switch, search, pull-down,
     * clearing a search) cancels it before loading again.
     */
    private RequestHandle listRequest;

    private String keyword;
    private String areaId;
    /**
     * Next page to request, counting from 1. handlePlatformList increments it after every page
     * that carries data, so after page 1 loads it holds 2.
     */
    private int page = 1;
    private int pageSize = 20;
    /**
     * "1" for the recommended entry at index 0 and "0" for any other category, as
     * selectPlatformType sets it.
     */
    private String sortType = "1";
    /**
     * Set once the server reports no next page. onPullUpToRefresh then only stops the indicators
     * instead of requesting.
     */
    private boolean noMoreData;
    /**
     * Guard that lets only one list request run at a time. finishRefresh clears it, and restarts
     * force it false after cancelling the previous request.
     */
    private boolean isLoading;
    private boolean isSearching;
    /**
     * Copy of the browse list taken when search mode starts, copied back when the search text
     * becomes blank.
     */
    private List<PlatformDetailEntity> cachedPlatformList;
    /**
     * The browse list's next page, updated only outside search. After three browse pages it holds
     * 4, so leaving a search resumes paging at page 4 rather than at the search's own counter.
     */
    private int firstPage = 1;
    /**
     * Last successful refresh, in seconds, persisted so the label survives restarts.
     */
    private long lastUpdateTime;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_load_image:
                // Retry for the category request: the overlay goes back to its spinner before
                // re-requesting.
                showAddLoading(getString(R.string.pushmsg_center_load_more_ongoing_text), R.drawable.loading);
                loadPlatformTypes();
                break;
            case R.id.load_image:
                // This retry button sits in loadLayout, so these lines toggle that layout's own
                // spinner.
                loadProgress.setVisibility(View.VISIBLE);
                loadImage.setVisibility(View.GONE);
                loadPlatformList();
                break;
            case R.id.tx_indicatorright:
                finishActi(this, 1);
                break;
            case R.id.search_clean:
                // Emptying the text runs onTextChanged, which leaves search mode and restores the
                // cached browse list.
                searchInput.setText("");
                searchInput.clearFocus();
                closeKeyboard();
                break;
            case R.id.tx_indicator_func:
                openPlatformMedia();
                break;
        }
    }

    /**
     * Builds a web URL from the splash config's wap domain, a fixed siteid, the device id and
     * memberId. It opens the URL in LinkActivity with isShareVisi and isCountIntegarl both false.
     */
    private void openPlatformMedia() {
        // With no splash config or no domain, the URL is only the path and query, starting
        // "/media/index?".
        String url = "";
        if (AppData.getInstance().getSplashStartEntity(this) != null) {
            SplashStartEntity.Config config = AppData.getInstance().getSplashStartEntity(this).getConfig();
            if (config.getDomain() != null) {
                url = config.getDomain().getWapurl();
            }
        }
        StringBuffer sb = new StringBuffer(url);
        sb.append("/media/index?")
                .append("siteid=").append("10033")
                .append("&device_id=").append(DeviceUtils.getDeviceId(this))
                .append("&memberid=").append(memberId);
        Intent intent = new Intent(this, LinkActivity.class);
        intent.putExtra("url", sb.toString());
        intent.putExtra("title", getString(R.string.enter_platform));
        intent.putExtra("isShareVisi", false);
        intent.putExtra("isCountIntegarl", false);
        startActivity(intent);
        AnimationUtil.setAcitiityAnimation(this, 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.aty_platform_more;
    }

    /**
     * On success, setPlatformTypes chains straight into the first list load. On failure, the
     * category overlay switches to its retry image.
     */
    private void loadPlatformTypes() {
        typesRequest = ConsultDataManager.getInstance().requestPlatformTypeList(this, "", new ApiCallbacks.PlatformTypeListCallback() {

            @Override
            public void onFailure(String errorSr) {
                showLoadFailure(R.string.load_fail, R.string.load_fail);
            }

            @Override
            public void onSuccess(PlatformTypeListEntity entity) {
                if (entity != null && entity.getList() != null) {
                    setPlatformTypes(entity.getList());
                    addLoadLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Both arguments are string ids: the first is toasted, and the second becomes the overlay text
     * next to the retry image.
     */
    private void showLoadFailure(int showTxtID, int StateID) {
        ToastUtils.show(this, getString(showTxtID));
        showAddLoading(getString(StateID), R.drawable.loading_cup);
    }

    /**
     * Only R.drawable.loading means "in progress" and shows the spinner. Any other drawable is
     * shown as a still image, and that image is the retry target in onClick.
     */
    private void showAddLoading(String txt, int rouceID) {
        addLoadLayout.setVisibility(View.VISIBLE);
        if (rouceID == R.drawable.loading) {
            addLoadProgress.setVisibility(View.VISIBLE);
            addLoadImage.setVisibility(View.GONE);
        } else {
            addLoadImage.setVisibility(View.VISIBLE);
            addLoadProgress.setVisibility(View.GONE);
            addLoadImage.setImageResource(rouceID);
        }
        addLoadText.setText(txt);
    }

    /**
     * Same switch as showAddLoading, but for the list overlay and its load_image retry target.
     */
    private void showLoadState(String txt, int rouceID) {
        loadLayout.setVisibility(View.VISIBLE);
        if (rouceID == R.drawable.loading) {
            loadProgress.setVisibility(View.VISIBLE);
            loadImage.setVisibility(View.GONE);
        } else {
            loadImage.setVisibility(View.VISIBLE);
            loadProgress.setVisibility(View.GONE);
            loadImage.setImageResource(rouceID);
        }
        loadText.setText(txt);
    }

    /**
     * The adapters built in initView wrap these same list objects, so the screen updates by
     * mutating them and calling notifyDataSetChanged.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        typeList = new ArrayList<>();
        memberId = getMemberId();
        platformList = new ArrayList<>();
        cachedPlatformList = new ArrayList<>();
        loadPlatformTypes();
    }

    /**
     * selectPlatformType relies on the recommended entry sitting at index 0 to choose sortType
     * "1". The first list load then runs with areaId still null and sortType "1".
     */
    private void setPlatformTypes(ArrayList<PlatformTypeListEntity.PlatformTypeEntity> list) {
        PlatformTypeListEntity typeListEntity = new PlatformTypeListEntity();
        // The first entry is the "recommended" category
        list.add(0, typeListEntity.new PlatformTypeEntity("1", getString(R.string.platform_recommed)));
        typeAdapter.setList(list);
        loadPlatformList();
    }

    /**
     * Requests page `page` with 20 rows for the current area, sort and keyword. A call made while
     * another is still loading is dropped; for example, a second scroll-load during the first does
     * nothing. Success appends rows through handlePlatformList and hides the overlay. Failure ends
     * the refresh without touching the timestamp and shows the retry image.
     */
    private void loadPlatformList() {
        if (!isLoading) {
            isLoading = true;
            // A search ignores the selected area
            String area = isSearching ? "" : areaId;
            listRequest = ConsultDataManager.getInstance().requestPlatformList(this, memberId, page, pageSize,
                    area, sortType, keyword, new ApiCallbacks.PlatformListCallback() {

                        @Override
                        public void onFailure(String errorSr) {
                            finishRefresh(false);
                            ToastUtils.show(PlatformMoreActivity.this, getString(R.string.load_fail));
                            showLoadState(getString(R.string.load_fail), R.drawable.loading_cup);
                        }

                        @Override
                        public void onSuccess(PlatformListEntity entity) {
                            finishRefresh(true);
                            handlePlatformList(entity);
                            loadLayout.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * Either a pull-down or a scroll-load may have started the request, so both indicators are
     * ended. Only successful loads stamp a new refresh time.
     */
    private void finishRefresh(boolean isSetTime) {
        isLoading = false;
        contentRefreshView.onPullDownRefreshComplete();
        contentRefreshView.onPullUpRefreshComplete();
        if (isSetTime) {
            saveRefreshTime();
        }
    }

    /**
     * Stored in seconds under PLATFORM_SUBSCRIPT_MORE. afterViewInit multiplies by 1000 to format
     * it again.
     */
    private void saveRefreshTime() {
        String text = TimerUtils.formatFreshDateTime(System.currentTimeMillis());
        lastUpdateTime = System.currentTimeMillis() / 1000;
        XmlUtils.getInstance(this).saveKey("PLATFORM_SUBSCRIPT_MORE", lastUpdateTime);
        contentRefreshView.setLastUpdatedLabel(text);
    }

    /**
     * Page 1 replaces the list, and later pages append. For example, with page 1 and a reply of 20
     * rows and a next page, the list holds 20 rows, page becomes 2, and outside search firstPage
     * becomes 2. A reply with rows first resets noMoreData, so rows without a next page still end
     * with noMoreData true.
     */
    private void handlePlatformList(PlatformListEntity entity) {
        if (entity != null) {
            ArrayList<PlatformDetailEntity> list = entity.getData();
            if (list != null) {
                if (page == 1) {
                    platformList.clear();
                }
                page++;
                platformList.addAll(list);
                platformAdapter.notifyDataSetChanged();
                noMoreData = false;
                if(!isSearching){
                    firstPage = page;
                }
            }
            if (!entity.isNextpage()) {
                contentRefreshView.setHasMoreData(false);
                noMoreData = true;
            }
        }
    }

    /**
     * Wires views and listeners. The content list has pull-down refresh and scroll loading enabled
     * and manual pull-up loading disabled, and it reaches onPullUpToRefresh through scroll
     * loading.
     */
    @Override
    protected void initView() {
        platformMoreLayout = (LinearLayout) findView(R.id.platform_more_ll);
        loadLayout = (LinearLayout) findView(R.id.loading_layout);
        addLoadLayout = (RelativeLayout) findView(R.id.news_content_BigImageView);
        addLoadImage = (ImageView) findView(R.id.add_load_image);
        loadImage = (ImageView) findView(R.id.load_image);
        addLoadImage.setOnClickListener(this);
        loadImage.setOnClickListener(this);
        addLoadProgress = (ProgressBar) findView(R.id.add_load_progress);
        loadProgress = (ProgressBar) findView(R.id.load_progress);
        addLoadText = (TextView) findView(R.id.add_load_text);
        loadText = (TextView) findView(R.id.load_text);
        addLoadText.setText(getString(R.string.pushmsg_center_load_more_ongoing_text));
        titleLayout = (RelativeLayout) findView(R.id.title_layout);
        rightIndicator = (TextView) findView(R.id.tx_indicatorright);
        centerIndicator = (TextView) findView(R.id.tx_indicatorcentra);
        funcIndicator = (TextView) findView(R.id.tx_indicator_func);
        centerIndicator.setText(getString(R.string.subscribe_more_platform));
        funcIndicator.setText(getString(R.string.enter_platform));
        funcIndicator.setOnClickListener(this);
        funcIndicator.setVisibility(View.VISIBLE);
        BgTool.setTextBgIcon(this, rightIndicator, R.string.txicon_top_back_48);
        titleLayout.setBackgroundColor(ActivityUtils.getThemeColor(this));
        typeListView = (ListView) findView(R.id.lv_platform_type);
        searchInput = (EditText) findView(R.id.searchplatform_input);
        searchClean = (ImageView) findView(R.id.search_clean);
        searchButton = (TextView) findView(R.id.searchnews_search);
        BgTool.setTextBgIcon(this, searchButton, R.string.txicon_search, R.color.color_999999);
        searchClean.setOnClickListener(this);
        searchInput.addTextChangedListener(this);
        searchInput.setOnEditorActionListener(this);
        searchInput.setOnFocusChangeListener(this);
        rightIndicator.setOnClickListener(this);
        typeListView.setOnItemClickListener(this);
        typeAdapter = new PlatformTypeAdapter(this, typeList);
        typeListView.setAdapter(typeAdapter);
        contentRefreshView = (PullToRefreshListView) findView(R.id.lv_platform_content);
        contentRefreshView.setPullRefreshEnabled(true);
        contentRefreshView.setPullLoadEnabled(false);
        contentRefreshView.setScrollLoadEnabled(true);
        contentRefreshView.setOnRefreshListener(this);
        contentListView = contentRefreshView.getRefreshableView();
        // Both lists share onItemClick, which tells them apart by the parent's id.
        contentListView.setOnItemClickListener(this);
        platformAdapter = new PlatformListAdapter(this, platformList);
        contentListView.setAdapter(platformAdapter);
    }

    @Override
    protected void afterViewInit() {
        // updateState is looked up by name
        EventBus.getDefault().register(this, "updateState", EBPlatformEntity.class);
        // Reads 0 when nothing has been saved, and shows the stored seconds as the last-updated
        // label.
        lastUpdateTime = XmlUtils.getInstance(this).getKeyLongValue("PLATFORM_SUBSCRIPT_MORE", 0);
        if (contentRefreshView != null) {
            String text = TimerUtils.formatFreshDateTime(lastUpdateTime * 1000);
            contentRefreshView.setLastUpdatedLabel(text);
        }
    }

    /**
     * EventBus handler whose position indexes platformList. Only the exact status "sunbscribe"
     * subscribes; any other status, including null, unsubscribes.
     */
    public void updateState(final EBPlatformEntity item) {
        final int position = item.getPosition();
        String action = item.getStatus();
        if ("sunbscribe".equals(action)) {
            subscribePlatform(position);
        } else {
            unsubscribePlatform(position);
        }
    }

    /**
     * The entity is taken from the list before the request, so the reply updates that object even
     * if the list changed in between.
     */
    private void subscribePlatform(final int position) {
        final PlatformDetailEntity platformEntity = platformList.get(position);
        ConsultDataManager.getInstance().subscribePlatform(this, memberId, platformEntity.getAccountId(), new ApiCallbacks.PlatformCommentCallback() {
            @Override
            public void onFailure(String errorSr) {
                showToast(R.string.attention_fail);
            }

            @Override
            public void onSuccess(PlatformCommon entity) {
                String subscibeNum = platformEntity.getSubscribeNum();
                if (subscibeNum == null || subscibeNum.length() == 0) {
                    subscibeNum = "0";
                }
                // A null or empty count counts as 0. For example, "" becomes "1" and "41" becomes
                // "42".
                platformEntity.setSubscribeNum(String.valueOf(Integer.valueOf(subscibeNum) + 1));
                platformEntity.setIssubscribed("1");
                replacePlatformItem(position, platformEntity);
                showToast(R.string.attention_success);
            }
        });

    }

    /**
     * Mirror of subscribePlatform using the cancel request. The entity is captured up front for
     * the same reason.
     */
    private void unsubscribePlatform(final int position) {
        final PlatformDetailEntity platformEntity = platformList.get(position);
        ConsultDataManager.getInstance().cancelSubscribePlatform(this, memberId, platformEntity.getAccountId(), new ApiCallbacks.PlatformVoteCallback() {

            @Override
            public void onFailure(String errorSr) {
                showToast(R.string.attention_cancel_fail);
            }

            @Override
            public void onSuccess(PlatformCommon entity) {
                platformEntity.setIssubscribed("0");
                // A null or empty count counts as 0, and "0" becomes "-1".
                String subscibeNum = platformEntity.getSubscribeNum();
                if (subscibeNum == null || subscibeNum.length() == 0) {
                    subscibeNum = "0";
                }
                platformEntity.setSubscribeNum(String.valueOf(Integer.valueOf(subscibeNum) - 1));
                replacePlatformItem(position, platformEntity);
                showToast(R.string.attention_cancel_success);
            }
        });
    }

    /**
     * The entity was already changed in place, so the slot is only written when that same object
     * still sits at that position; after a clear or reload the slot is left alone. The adapter is
     * refreshed either way.
     */
    private void replacePlatformItem(int position, PlatformDetailEntity platformEntity) {
        if (position < platformList.size() && platformList.get(position) == platformEntity) {
            platformList.set(position, platformEntity);
        }
        platformAdapter.notifyDataSetChanged();
    }

    /**
     * Any parent other than the category list is the platform list, whose clicked row opens that
     * account's detail screen.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.lv_platform_type:
                selectPlatformType(position);
                break;
            default:
                Intent intent = new Intent(this, PublicPlatformDetailActivity.class);
                intent.putExtra("accountid", platformAdapter.getItem(position).getAccountId());
                startActivity(intent);
                AnimationUtil.setAcitiityAnimation(this, 0);
                break;
        }
    }

    /**
     * Restarts the list from page 1 for the chosen category, dropping any keyword, and shows the
     * list spinner. isLoading is forced false so the cancelled request cannot block the new one.
     */
    private void selectPlatformType(int position) {
        typeAdapter.setSelectedPosition(position);
        platformList.clear();
        platformAdapter.notifyDataSetChanged();
        isLoading = false;
        page = 1;
        keyword = "";
        areaId = typeAdapter.getItem(position).getArea_id();
        if (position == 0) {
            sortType = "1";
        } else {
            sortType = "0";
        }
        loadLayout.setVisibility(View.VISIBLE);
        loadProgress.setVisibility(View.VISIBLE);
        loadImage.setVisibility(View.GONE);
        contentRefreshView.onPullDownRefreshComplete();
        contentRefreshView.onPullUpRefreshComplete();
        cancleApiRequest(this, listRequest);
        loadPlatformList();
    }

    /**
     * Only the keyboard search action is handled. A blank query toasts and returns false, while a
     * non-blank one starts the search and returns true to mark the action handled.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean accept = false;
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (searchInput.getText().toString().trim().equals("")) {
                showToast(R.string.input_search_content);
            } else {
                closeKeyboard();
                startSearch();
                accept = true;
            }
        }
        return accept;
    }

    /**
     * prepareSearch runs first so the browse list is saved before paging resets. The trimmed input
     * becomes the keyword, and the adapter switches to search mode.
     */
    private void startSearch() {
        prepareSearch();
        cancleApiRequest(this, listRequest);
        isLoading = false;
        page = 1;
        keyword = searchInput.getText().toString().trim();
        platformAdapter.setSearchMode(true);
        loadLayout.setVisibility(View.VISIBLE);
        loadPlatformList();
    }

    // Hides the categories and keeps the current list so it can be restored when the search is cleared
    private void prepareSearch() {
        // Only the first call in a search session takes the copy, so refocusing or searching again
        // does not overwrite the saved browse list with search results.
        if (!isSearching) {
            typeListView.setVisibility(View.GONE);
            cachedPlatformList.clear();
            cachedPlatformList.addAll(platformList);
            platformList.clear();
            platformAdapter.notifyDataSetChanged();
        }
        isSearching = true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Runs on every edit. Whenever the trimmed text is blank, it cancels an in-flight search
     * request, copies the cached list back, turns off the adapter's search mode and shows the
     * categories again.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (searchInput.getText().toString().trim().equals("")) {
            searchClean.setVisibility(View.GONE);
            if (isSearching) {
                cancleApiRequest(this, listRequest);
                finishRefresh(false);
                loadLayout.setVisibility(View.GONE);
            }
            platformList.clear();
            platformList.addAll(cachedPlatformList);
            platformAdapter.setSearchMode(false);
            platformAdapter.notifyDataSetChanged();
            typeListView.setVisibility(View.VISIBLE);
            // For example, after two browse pages (firstPage 3) and a search, clearing the box
            // brings back those 40 rows, and the next scroll-load asks for page 3.
            page = firstPage;
            isSearching = false;
        } else {
            searchClean.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Restarts from page 1 in either mode. In browse mode it also drops the keyword and resets
     * firstPage; in search mode the keyword is kept, so the search results are refreshed.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBases<ListView> refreshView) {
        page = 1;
        if (!isSearching) {
            firstPage = page;
            keyword = "";
        }
        cancleApiRequest(this, listRequest);
        isLoading = false;
        loadPlatformList();
    }

    /**
     * Past the last page it only stops both indicators and keeps the no-more-data state. Otherwise
     * it asks for the next page, subject to the isLoading guard.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBases<ListView> refreshView) {
        if (noMoreData) {
            isLoading = false;
            contentRefreshView.onPullDownRefreshComplete();
            contentRefreshView.onPullUpRefreshComplete();
            contentRefreshView.setHasMoreData(false);
        } else {
            loadPlatformList();
        }
    }

    /**
     * Stops the EventBus updates and cancels both the category and the list request.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        cancleApiRequest(this, typesRequest);
        cancleApiRequest(this, listRequest);
    }

    /**
     * Returns the cached id, otherwise reads it from the stored account. It stays null when no
     * account is stored, and that null is what the requests receive.
     */
    private String getMemberId() {
        if (memberId != null) {
            return memberId;
        } else {
            AccountEntity accountEntity = AccountUtils.getAccountEntity(this);
            if (accountEntity != null) {
                memberId = accountEntity.getMemberid();
            }
            return memberId;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focusing the box already enters search mode and hides the categories, before any query
        // has been submitted. Leaving it empty brings them back, as emptying it does.
        if (hasFocus) {
            prepareSearch();
        } else if (searchInput.getText().toString().trim().equals("")) {
            searchInput.setText("");
        }
    }
}
