/*
 * An ExpandableListView that adds a pull-down refresh header, a pull-up load-more footer, a group
 * header pinned over the top rows, and a horizontal swipe that animates a row off screen and
 * reports its removal. Each touch goes first through dispatchTouchEvent, which records the touched
 * row and starts velocity tracking. It then reaches onTouchEvent, which runs the pinned-header tap
 * check, the refresh state machine, the load-more state machine and the swipe handling, in that
 * order. onScroll and onLayout pass the first visible group and child to updateHeaderState, which
 * asks the GroupStateAdapter how to show the pinned header, and dispatchDraw paints that header
 * last. Refresh and load-more stay off until their listeners are set, and both pulls share startY
 * and divide the finger distance by three.
 */
package com.drabetro.cloud.views;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;
import com.drabetro.cloud.utils.LogUtils;
import com.drabetro.cloud.utils.ScreenUtils;
import com.wondertek.cj_yun.R;

/*
 * 支持下拉刷新，点击上拉加载更多查看
 * 以及为了滑动删除功能，重写了相关的touchEvent
 * */
public class ExListViewLoadView extends ExpandableListView implements AbsListView.OnScrollListener, ExpandableListView.OnGroupClickListener, ExpandableListView.OnGroupExpandListener {
    // 上拉加载相关
    private ProgressBar footerProgress;// 正在加载的进度条
    private TextView footerText;// 上拉加载显示内容
    private LinearLayout footerView;// 上拉加载layout
    /**
     * Footer states use 7 to 11, apart from the header's 0 to 4, so the two machines never share a
     * value; LOADMORE_DOING is 9 and is declared further down.
     */
    private final int LOADMORE_RELEASE_TO_GET = 7;// 释放即可获得更多
    private final int LOADMORE_PULL_TO_GET = 8;// 上拉加载更多
    private final int LOADMORE_DONE = 10;// 完成上拉
    private final int LOADMORE_NONE = 11;// 不允许加载，也不可以取消
    /**
     * Touch Y at which the current pull began; the refresh and load-more branches both write it
     * and both read it as the drag origin.
     */
    private int startY;
    /**
     * True while the last item, footer included, is on screen as computed in onScroll; a load-more
     * pull is only recorded in that case.
     */
    private boolean footerAtBottom;// 底部状态
    /**
     * Item count from the last onScroll, passed to setSelection to hold the list at its end while
     * the footer is pulled.
     */
    private int totalItemCount = 0;
    /**
     * Set once the current gesture has a load-more origin; cleared on ACTION_UP.
     */
    private boolean footerDownRecorded;// 记录当前位置
    private int footerHeightPx;
    // 下拉刷新相关
    private int headerWidth;
    /**
     * With headerWidth, the measured size of the pinned group header from onMeasure, used both to
     * lay it out and as the area in which taps toggle its group.
     */
    private int headerHeight;
    private ProgressBar headerProgress;
    /**
     * Refresh states are RELEASE 0, PULL 1, DOING 2, DONE 3 and NONE 4; updateHeader switches on
     * RELEASE_To_REFRESH and PULL_To_REFRESH, which share the values 0 and 1.
     */
    private final int PULL_REFRESH_DONE = 3;// 完成刷新
    private final int PULL_REFRESH_PULL = 1;// 下拉刷新,显示箭头向下，动画为顺时针旋转180度
    private final int PULL_REFRESH_RELEASE = 0;// 松开刷新,箭头向上，反转动画为逆时针旋转180
    private final int PULL_REFRESH_DOING = 2;// 正在刷新,连环旋转动画，改状态不能取消
    private  final int LOADMORE_DOING = 9;//加载更多中
    /**
     * NONE blocks every touch transition of the refresh header, including the start of a refresh.
     */
    private final int PULL_REFRESH_NONE = 4;// 不允许刷新，也不可以取消
    /**
     * Set once the current gesture has a refresh origin, which needs flat position 0, the refresh
     * header, to be visible; cleared on ACTION_UP.
     */
    private boolean headerDownRecorded;// 记录当前位置
    private final int RELEASE_To_REFRESH = 0;// 释放即可刷新
    private final int PULL_To_REFRESH = 1;// 下拉刷新
    private int headerHeightPx;// 头部高度
    /**
     * Current refresh state, one of the PULL_REFRESH values; it starts as DONE.
     */
    private int headerState;
    /**
     * Current load-more state, one of the LOADMORE values; it starts as DONE.
     */
    private int footerState;
    private RotateAnimation pullDownAnimation;
    private RotateAnimation releaseAnimation;
    /**
     * True after the arrow has been turned for RELEASE, so that dropping back to PULL plays the
     * reverse animation once; both pull branches set it and ACTION_UP clears it.
     */
    private boolean headerFlipped;
    private ImageView headerArrow;
    private TextView headerText;
    /**
     * First visible flat position from onScroll; 0 means the refresh header is on screen.
     */
    private int firstVisibleItem;
    private LinearLayout headerLayout;
    private LayoutInflater inflater;
    /**
     * True when updateHeaderState chose state 1 or 2; it gates both the drawing of the pinned
     * header and the tap handling over it.
     */
    private boolean headerVisible;
    private OnRefreshListener refreshListener;// 下拉刷新监听
    private OnLoadMoreListener loadMoreListener;// 上拉加载更多监听
    private boolean headerEnabled;// 是否允许下拉刷新
    private boolean footerEnabled;// 是否允许上拉加载更多
    // 用于滑动删除的相关变量
    private View scrollingView;
    private VelocityTracker velocityTracker;
    private GestureDetector gestureDetector;
    // 滑动删除的动画
    private RemoveDirection removeDirection;
    /**
     * Drives the dismiss animation; computeScroll reads it every frame, and while it runs
     * dispatchTouchEvent keeps the current row on a new ACTION_DOWN.
     */
    private Scroller scroller;
    // touch的相关变量
    private int touchX;
    /**
     * With touchX, the ACTION_DOWN point; touchX is also advanced on every swipe move so each
     * scrollBy uses only the step since the previous event.
     */
    private int touchY;
    /**
     * Dismissals scroll the row by this width, and a third of it is the distance at which
     * settleSwipe dismisses instead of snapping back.
     */
    private int screenWidth;
    /**
     * Adapter position under the ACTION_DOWN, or AdapterView.INVALID_POSITION; it is the position
     * later passed to onRemove.
     */
    private int touchedPosition;// 记录touchPosition
    /**
     * The swipe branch of onTouchEvent runs only while this is true and a row was hit; that branch
     * clears it on ACTION_UP.
     */
    private boolean isSwiping = false;
    private int touchSlop; //用于滑动时决定是否消费触摸事件的最小滑动距离

    /**
     * The list's adapter as cast in setAdapter; it holds group expansion and pinned-header states.
     */
    private GroupStateAdapter adapter;

    // 头部header的相关变量
    private View headerView;

    public void setViewPager(ViewPager viewPager) {
    }

    /**
     * Last child state for which onLayout placed the pinned header; -1 makes the first adapter
     * state other than -1 trigger a placement.
     */
    private int cachedHeaderState = -1;

    /**
     * Both constructors run init after the superclass has applied the attributes.
     */
    public ExListViewLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ExListViewLoadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Sets the pinned group header: it gets full-width, wrap-content params, fading edges are
     * turned off, and requestLayout makes onMeasure size it before it is drawn.
     */
    public void setHeaderView(View view) {
        this.headerView = view;
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        headerView.setLayoutParams(lp);

        if (headerView != null) {
            setFadingEdgeLength(0);
        }

        requestLayout();
    }

    /**
     * Registers this view as its own scroll and group-click listener, reads the screen width and
     * system touch slop, and builds the Scroller and gesture detector before initViews adds the
     * refresh header and footer.
     */
    private void init(Context context) {
        setOnScrollListener(this);
        setOnGroupClickListener(this);

        screenWidth = ScreenUtils.getScreenWidth(context);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        gestureDetector = new GestureDetector(new ScrollGestureListener());

        setFadingEdgeLength(0);

        initViews(context);
    }

    /**
     * Expands or collapses the group owning the first visible row according to the adapter's group
     * state (1 means expanded), stores the new state in the adapter, then selects the group so it
     * scrolls to the top. A packed group of -1, returned when that row is the refresh header, is
     * mapped to group 0.
     */
    private void toggleGroup() {
        long packedPosition = getExpandableListPosition(getFirstVisiblePosition());

        int groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);

        if(groupPosition == -1){
            groupPosition++;
        }
        if(adapter.getGroupState(groupPosition) == 1){
            this.collapseGroup(groupPosition);
            adapter.setGroupExpanded(groupPosition, 0);
        }else{
            this.expandGroup(groupPosition);
            adapter.setGroupExpanded(groupPosition, 1);
        }

        this.setSelectedGroup(groupPosition);
    }

    /**
     * Point of the last ACTION_DOWN seen while the pinned header was visible; ACTION_UP compares
     * against it to tell a tap from a drag.
     */
    private float downX2;
    private float downY2;

    /**
     * Runs four stages per event: a tap over the visible pinned header toggles its group and ends
     * handling; the refresh and load-more machines then update when enabled; finally, during an
     * active swipe on a hit row, the row follows the finger and the event is consumed, otherwise
     * the list's own handling runs.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        //头部区域点击响应
        if (headerVisible) {
            // A down inside the header box is consumed at once, so the refresh, footer and list
            // handling never see it.
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX2 = ev.getX();
                    downY2 = ev.getY();

                    if (downX2 <= headerWidth && downY2 <= headerHeight) {
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    float upX = ev.getX();
                    float upY = ev.getY();
                    float deltaX = Math.abs(upX - downX2);
                    float deltaY = Math.abs(upY - downY2);

                    // The up counts as a tap when it lands inside the header box and the finger
                    // moved less than the header's width and height; a 300 by 48 header accepts an
                    // up 20 px right and 10 px down of the down point.
                    if (upX <= headerWidth && upY <= headerHeight && deltaX <= headerWidth &&
                            deltaY <= headerHeight) {

                        if (headerView != null) {
                            toggleGroup();
                        }
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }


        //下拉刷新的处理
        if (headerEnabled) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    // A refresh pull starts only when the refresh header is the first visible
                    // item; the flag keeps the first recorded Y for the whole gesture.
                    if (firstVisibleItem == 0 && !headerDownRecorded) {
                        headerDownRecorded = true;
                        startY = (int) ev.getY();
                        LogUtils.debug("listview", "在down时候记录当前位置‘");
                    }

                    break;
                case MotionEvent.ACTION_UP:

                    // On release, a short pull (PULL) falls back to DONE and a full pull (RELEASE)
                    // starts the refresh; DOING and NONE are left as they are.
                    if (headerState != PULL_REFRESH_DOING && headerState != PULL_REFRESH_NONE) {
                        if (headerState == PULL_REFRESH_DONE) {
                            // 什么都不干
                        }
                        if (headerState == PULL_REFRESH_PULL) {
                            headerState = PULL_REFRESH_DONE;
                            updateHeader();
                            LogUtils.debug("listview", "由下拉刷新状态，到done状态");
                        }
                        if (headerState == PULL_REFRESH_RELEASE) {
                            headerState = PULL_REFRESH_DOING;
                            updateHeader();
                            notifyRefresh();
                            LogUtils.debug("listview", "由松开刷新状态，到done状态");
                        }
                    }

                    // Reset so the next gesture records a fresh origin and does not replay the
                    // reverse arrow animation.
                    headerDownRecorded = false;
                    headerFlipped = false;


                    break;
                case MotionEvent.ACTION_MOVE:
                    int tempY = (int) ev.getY();

                    // If the down came before the list reached the top, the origin is taken at the
                    // first move that sees the refresh header.
                    if (!headerDownRecorded && firstVisibleItem == 0) {
                        LogUtils.debug("listview", "在move时候记录下位置");
                        headerDownRecorded = true;
                        startY = tempY;

                        System.out.println("startY------->" + startY);
                    }

                    // RELEASE_To_REFRESH状态改成下拉刷新状态
                    if (headerState != PULL_REFRESH_DOING && headerDownRecorded &&
                            headerState != PULL_REFRESH_NONE) {

                        /*
                         * 下拉布局的高度再加上滑动的距离，大于等于下拉布局的高度时，状态改为松开刷新的状态
                         */
                        if (headerState == PULL_REFRESH_RELEASE) {
                            // setSelection(0) keeps the list at its top. The drag is scaled by
                            // three: with a 60 px header a 150 px drag gives 50, below the
                            // threshold, so RELEASE falls back to PULL; dragging back to or above
                            // the origin collapses it to DONE.
                            setSelection(0);
                            if (((tempY - startY) / 3 < headerHeightPx) && (tempY - startY) > 0) {
                                headerState = PULL_REFRESH_PULL;
                                updateHeader();

                                LogUtils.debug("listview", "由松开刷新状态转变到下拉刷新状态");
                            } else if (tempY - startY <= 0) { // 一下子推到顶了
                                headerState = PULL_REFRESH_DONE;
                                updateHeader();

                                LogUtils.debug("listview", "由松开刷新状态转变到done状态");
                            }
                        }


                        /*
                         * 由大于等于下拉布局的高度转变为小于时，状态改为下拉刷新的状态
                         */
                        if (headerState == PULL_REFRESH_PULL) {
                            setSelection(0);
                            // A scaled drag that reaches the header height, 180 px for a 60 px
                            // header, flips the state to RELEASE and marks the arrow as turned.
                            if ((tempY - startY) / 3 >= headerHeightPx) {
                                headerState = PULL_REFRESH_RELEASE;
                                headerFlipped = true;
                                updateHeader();

                                LogUtils.debug("listview", "由done或者下拉刷新状态转变到松开刷新");

                            } else if (tempY - startY <= 0) {
                                headerState = PULL_REFRESH_DONE;
                                updateHeader();

                                LogUtils.debug("listview", "由DOne或者下拉刷新状态转变到done状态");
                            }
                        }

                        // Any downward drag from DONE starts a pull, so the first move past the
                        // origin enters PULL and the padding step below applies in the same event.
                        if(headerState == PULL_REFRESH_DONE && tempY - startY > 0){
                            headerState = PULL_REFRESH_PULL;
                            updateHeader();
                        }

                        /*
                         * 当前状态为下拉刷新时，可以移动头部下拉布局的padding top
                         */
                        if (headerState == PULL_REFRESH_PULL) {
                            // The pinned group header is laid out with zero size while the refresh
                            // header is being pulled.
                            if (headerView != null) {
                                headerView.layout(0, 0, 0, 0);
                            }
                            // Top padding grows from minus the header height by a third of the
                            // drag: a 60 px header and a 90 px drag give -60 + 30 = -30, so half
                            // the header shows.
                            headerLayout.setPadding(0,
                                    headerHeightPx * -1 + (tempY - startY) / 3, 0, 0);
                        }

                        /*
                         * 当前状态为松开刷新时，可以移动头部下拉布局的padding top
                         */
                        if (headerState == PULL_REFRESH_RELEASE) {
                            // Past the threshold the header keeps following the finger the same
                            // way, so the padding turns positive and opens space above it.
                            headerLayout.setPadding(0, (tempY - startY) / 3 - headerHeightPx, 0,
                                    0);
                        }
                    }

                    // While a refresh runs, pushing the finger back to or above the origin
                    // collapses the header to DONE; no further call is made to the refresh
                    // listener.
                    if (headerState == PULL_REFRESH_DOING && headerDownRecorded && tempY - startY <= 0) {
                        headerState = PULL_REFRESH_DONE;
                        updateHeader();
                    }

                    break;
            }
        }

        //上拉加载更多的处理
        if (footerEnabled) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:


                    //当前处于列表底部
                    if (footerAtBottom && !footerDownRecorded) {
                        footerDownRecorded = true;
                        startY = (int) ev.getY();
                        LogUtils.debug("listview", "在down时候记录当前位置‘");
                    }

                    break;
                case MotionEvent.ACTION_UP:

                    // Release mirrors the header: PULL_TO_GET falls back to DONE, and
                    // RELEASE_TO_GET switches to the spinner and calls notifyLoadMore.
                    if (footerState != LOADMORE_DOING && footerState != LOADMORE_NONE) {
                        if (footerState == PULL_REFRESH_DONE) {
                            // 什么都不干
                        }
                        if (footerState == LOADMORE_PULL_TO_GET) {
                            footerState = LOADMORE_DONE;
                            updateFooter();
                            LogUtils.debug("listview", "由下拉刷新状态，到done状态");
                        }
                        if (footerState == LOADMORE_RELEASE_TO_GET) {
                            footerState = LOADMORE_DOING;
                            updateFooter();
                            notifyLoadMore();
                            LogUtils.debug("listview", "由松开刷新状态，到done状态");
                        }
                    }

                    // Clears the load-more origin; headerFlipped is cleared here too because the
                    // footer branch also sets it.
                    footerDownRecorded = false;
                    headerFlipped = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int tempY = (int) ev.getY();

                    // Upward distance is startY - tempY here, the mirror of the header's downward
                    // distance.
                    if (!footerDownRecorded && footerAtBottom) {
                        LogUtils.debug("listview", "在move时候记录下位置");
                        footerDownRecorded = true;
                        startY = tempY;
                    }

                    // RELEASE_To_REFRESH状态改成下拉刷新状态
                    if (footerState != LOADMORE_DOING && footerDownRecorded && footerState != LOADMORE_NONE) {

                        /*
                         * 下拉布局的高度再加上滑动的距离，大于等于下拉布局的高度时，状态改为松开刷新的状态
                         */
                        if (footerState == LOADMORE_RELEASE_TO_GET) {
                            // setSelection(totalItemCount) keeps the list at its end; a scaled
                            // drag below the footer height returns to PULL_TO_GET, and a push back
                            // to or below the origin ends at DONE.
                            setSelection(totalItemCount);
                            if (((startY - tempY) / 3 < footerHeightPx) && (startY - tempY) > 0) {
                                footerState = LOADMORE_PULL_TO_GET;
                                updateFooter();

                                LogUtils.debug("listview", "由松开刷新状态转变到下拉刷新状态");
                            } else if (startY - tempY <= 0) { // 一下子推到顶了
                                footerState = LOADMORE_DONE;
                                updateFooter();

                                LogUtils.debug("listview", "由松开刷新状态转变到done状态");
                            }
                        }


                        /*
                         * 由大于等于下拉布局的高度转变为小于时，状态改为下拉刷新的状态
                         */
                        if (footerState == LOADMORE_PULL_TO_GET) {
                            setSelection(totalItemCount);
                            // With a 50 px footer, RELEASE_TO_GET is reached once the upward drag
                            // is 150 px.
                            if ((startY - tempY) / 3 >= footerHeightPx) {
                                footerState = LOADMORE_RELEASE_TO_GET;
                                headerFlipped = true;
                                updateFooter();

                                LogUtils.debug("listview", "由done或者下拉刷新状态转变到松开刷新");

                            } else if (startY - tempY <= 0) {
                                footerState = LOADMORE_DONE;
                                updateFooter();

                                LogUtils.debug("listview", "由DOne或者下拉刷新状态转变到done状态");
                            }
                        }

                        // From DONE, any upward drag while at the bottom starts a new pull.
                        if(footerState == LOADMORE_DONE && startY - tempY > 0 && footerAtBottom){
                            footerState = LOADMORE_PULL_TO_GET;
                            updateFooter();
                        }


                        /*
                         * 当前状态为上拉加载时，可以移动底部布局的padding bottom
                         */
                        if (footerState == LOADMORE_PULL_TO_GET) {
                            // Bottom padding moves from minus the footer height toward zero: a 50
                            // px footer and a 90 px drag give -50 + 30 = -20.
                            footerView.setPadding(0, 0, 0, footerHeightPx * -1 + (startY - tempY) / 3);
                        }

                        /*
                         * 当前状态为松开刷新时，设置为0，显示松开加载的文字
                         */
                        if (footerState == LOADMORE_RELEASE_TO_GET) {
                            // Past the threshold the footer is shown at exactly full height
                            // instead of following the finger.
                            footerView.setPadding(0, 0, 0, 0);
                        }
                    }


                    break;
            }
        }

        // Every event of an active swipe goes to the velocity tracker, so the release decision
        // uses the whole gesture.
        if (isSwiping && touchedPosition != AdapterView.INVALID_POSITION) {
            trackVelocity(ev);
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE: {
                    int currentX = (int) ev.getX();
                    // A finger moving right gives a negative delta and a negative scrollX, which
                    // shifts the row content to the right.
                    int delta = touchX - currentX;

                    touchX = currentX;
                    scrollingView.scrollBy(delta, 0);

                    break;
                }
                case MotionEvent.ACTION_UP:
                    // Velocity is in pixels per second: a fling faster than 600 to the right or
                    // left dismisses the row that way, and anything slower lets settleSwipe decide
                    // by distance.
                    int velocity = getScrollVelocity();
                    if (velocity > 600) {
                        dismissRight();
                    } else if (velocity < -600) {
                        dismissLeft();
                    } else {
                        settleSwipe();
                    }
                    releaseVelocityTracker();
                    isSwiping = false;
                default:
                    break;
            }
            // The event is consumed so the list does not scroll while a row is swiped.
            return true;
        } else
            return super.onTouchEvent(ev);
    }

    /* (non-Javadoc)
     * @see android.widget.ExpandableListView#setAdapter(android.widget.ExpandableListAdapter)
     */
    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        // The adapter passed here must also implement GroupStateAdapter, or the cast throws
        // ClassCastException.
        super.setAdapter(adapter);
        this.adapter = (GroupStateAdapter)adapter;
    }

    /**
     * Handles every group click itself and returns true, so the list's default toggle does not
     * also run; the adapter's state (0 collapsed, 1 expanded) picks the action and is updated
     * before the group changes. Any other state leaves the group as it is.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View groupView,
                                int groupPosition, long id) {
        if(adapter.getGroupState(groupPosition) == 0){
            adapter.setGroupExpanded(groupPosition, 1);
            parent.expandGroup(groupPosition);
        }else if(adapter.getGroupState(groupPosition) == 1){
            adapter.setGroupExpanded(groupPosition, 0);
            parent.collapseGroup(groupPosition);
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // After the list measures itself, the pinned header is measured with the same specs and
        // its size cached in headerWidth and headerHeight.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null) {
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);

            headerWidth = headerView.getMeasuredWidth();
            headerHeight = headerView.getMeasuredHeight();
        }

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // The packed position of the first visible row drives both the placement check below and
        // updateHeaderState.
        long flatPostion = getExpandableListPosition(getFirstVisiblePosition());
        int groupPos = ExpandableListView.getPackedPositionGroup(flatPostion);
        int childPos = ExpandableListView.getPackedPositionChild(flatPostion);

        // The state is read only once a GroupStateAdapter is set. A header or footer position
        // (-1) maps to group 0, as in updateHeaderState.
        if (groupPos == -1) {
            groupPos++;
        }
        // Without an adapter the state equals cachedHeaderState, so nothing is placed; with one,
        // the header is re-placed at the top only when the child state differs from the last
        // layout.
        int state = adapter != null ? adapter.getChildState(groupPos, childPos) : cachedHeaderState;
        if (headerView != null && adapter != null && state != cachedHeaderState) {
            cachedHeaderState = state;
            headerView.layout(0, 0, headerWidth, headerHeight);
        }

        LogUtils.debug("onLayout", "I am onLayout!");

        // updateHeaderState then runs on every layout pass.
        updateHeaderState(groupPos, childPos);
    }

    /**
     * Picks how the pinned header appears for the given first visible group and child from the
     * adapter's child state. Nothing happens without a header, an adapter or any groups, and a
     * state outside 0 to 2 leaves headerVisible unchanged.
     */
    public void updateHeaderState(int groupPosition, int childPosition) {
        if (headerView != null && adapter != null && ((ExpandableListAdapter)adapter).getGroupCount() != 0) {
            if(groupPosition == -1){
                groupPosition++;
            }

            int state = adapter.getChildState(groupPosition, childPosition);

            // 0: 隐藏, 1: 固定在顶部, 2: 随首项上推
            switch (state) {
                case 0:
                    headerVisible = false;
                    break;

                case 1:
                    // Pinned state: full opacity, and the header is laid out at the top only if
                    // its top has moved.
                    adapter.applyHeaderAlpha(headerView, groupPosition, childPosition, 255);
                    if (headerView.getTop() != 0) {
                        headerView.layout(0, 0, headerWidth, headerHeight);
                    }

                    headerVisible = true;
                    break;

                case 2:
                    if (headerView != null) {
                        // The header slides up by as much as the first row's bottom falls short of
                        // the header's height and fades with it: a 40 px header over a row ending
                        // at 30 px gives y = -10 and alpha 30 * 255 / 40 = 191. The offset uses
                        // the current height; the layout box uses the measured field.
                        View firstView = getChildAt(0);
                        int bottom = firstView.getBottom();
                        int headerHeight = headerView.getHeight();
                        int y = 0;
                        int alpha = 255;

                        if (bottom < headerHeight) {
                            y = (bottom - headerHeight);
                            alpha = ((headerHeight + y) * 255) / headerHeight;
                        }

                        // alpha 是让透明度加深
                        adapter.applyHeaderAlpha(headerView, groupPosition, childPosition, alpha);

                        if (headerView.getTop() != y) {
                            // y 是起始point ,让headeview时刻顶在上面
                            headerView.layout(0, y, headerWidth, y + this.headerHeight);
                        }

                        headerVisible = true;
                    }
                    break;
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // Drawn after the children so the pinned header covers the rows under it.
        if (headerVisible) {
            drawChild(canvas, headerView, getDrawingTime());
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Updates the pinned header on each scroll, then caches the first visible position and
        // total count that the pull handlers read.
        long flatPos = getExpandableListPosition(firstVisibleItem);
        int groupPosition = ExpandableListView.getPackedPositionGroup(flatPos);
        int childPosition = ExpandableListView.getPackedPositionChild(flatPos);

        updateHeaderState(groupPosition, childPosition);
        this.firstVisibleItem = firstVisibleItem;
        this.totalItemCount = totalItemCount;

        // The end is in view once the first visible index plus the visible count reaches the
        // total, for example 12 + 8 == 20.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            footerAtBottom = true;
        } else {
            footerAtBottom = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }


    // 初始化头部和底部
    private void initViews(Context context) {
        setCacheColorHint(context.getResources().getColor(R.color.color_transparent));
        inflater = LayoutInflater.from(context);
        headerLayout = (LinearLayout) inflater
                .inflate(R.layout.view_exlistviewhead, null);

        headerArrow = (ImageView) headerLayout.findViewById(R.id.head_arrowImageView);
        headerArrow.setMinimumWidth(70);
        headerArrow.setMinimumHeight(50);
        headerProgress = (ProgressBar) headerLayout
                .findViewById(R.id.head_progressBar);
        headerText = (TextView) headerLayout.findViewById(R.id.head_tipsTextView);
        // The header is measured by hand since it has not been laid out yet; its height becomes
        // headerHeightPx, and a top padding of minus that hides it.
        measureChildView(headerLayout);
        // 头部高度
        headerHeightPx = headerLayout.getMeasuredHeight();
        headerLayout.setPadding(0, -1 * headerHeightPx, 0, 0);
        headerLayout.invalidate();

        // Inflated with this list as parent but not attached, so its layout params come from the
        // list and addFooterView adds it below the rows.
        footerView = (LinearLayout) inflater.inflate(R.layout.view_exlv_loadmore_footer, this, false);
        footerText = (TextView) footerView.findViewById(R.id.loadmore_text);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.loadmore_progress);

        measureChildView(footerView);
        //上拉加载更多布局高度
        footerHeightPx = footerView.getMeasuredHeight();
        // A bottom padding of minus its height keeps the footer collapsed until a load-more pull.
        footerView.setPadding(0, 0, 0, -1 * footerHeightPx);
        footerView.invalidate();

        // 设置头部(下拉刷新布局)
        addHeaderView(headerLayout, null, false);
        //设置底部(加载更多布局)
        addFooterView(footerView, null, false);
        this.setOnScrollListener(this);

        // 动画效果
        pullDownAnimation = new RotateAnimation(0, -180f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        // pullDownAnimation turns the arrow 180 degrees in 250 ms, and fillAfter keeps it turned
        // while in RELEASE; releaseAnimation below turns it back in 200 ms.
        pullDownAnimation.setInterpolator(new LinearInterpolator());
        pullDownAnimation.setDuration(250);
        pullDownAnimation.setFillAfter(true);
        releaseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        releaseAnimation.setInterpolator(new LinearInterpolator());
        releaseAnimation.setDuration(200);
        releaseAnimation.setFillAfter(true);
        // 默认状态
        headerState = PULL_REFRESH_DONE;
        // Both machines start at DONE and stay inactive until their listener setters enable them.
        footerState = LOADMORE_DONE;
        headerEnabled = false;
        footerEnabled = false;
    }

    /**
     * 更新加载更多状态
     */
    private void updateFooter() {
        // Only DONE changes the padding, collapsing the footer; the pull states leave the padding
        // to onTouchEvent, and DOING keeps what the release left, which is 0 coming from
        // RELEASE_TO_GET.
        switch (footerState) {
            case LOADMORE_RELEASE_TO_GET:
                footerProgress.setVisibility(View.INVISIBLE);
                footerText.setText("松开加载");

                LogUtils.debug("listview", "当前状态，松开刷新");
                break;
            case LOADMORE_PULL_TO_GET:
                footerProgress.setVisibility(View.INVISIBLE);
                footerText.setText("上拉加载更多");
                break;
            case LOADMORE_DOING:
                footerProgress.setVisibility(View.VISIBLE);
                footerText.setText("正在加载，请稍候...");
                LogUtils.debug("listview", "当前状态,松开加载...");
                break;
            case LOADMORE_DONE:
                footerProgress.setVisibility(View.INVISIBLE);
                footerText.setText("加载更多");
                footerView.setPadding(0, 0, 0, -1 * footerHeightPx);
                break;
        }
    }

    // 下拉刷新状态更新
    private void updateHeader() {

        // Every refresh state except NONE has a case here, because the two To_ constants share
        // values with PULL_REFRESH_RELEASE and PULL_REFRESH_PULL.
        switch (headerState) {
            case RELEASE_To_REFRESH:
                headerArrow.setVisibility(View.VISIBLE);
                headerProgress.setVisibility(View.GONE);
                headerText.setVisibility(View.VISIBLE);

                headerArrow.clearAnimation();
                headerArrow.startAnimation(pullDownAnimation);

                headerText.setText("松开刷新");
                LogUtils.debug("listview", "当前状态，松开刷新");
                break;
            case PULL_To_REFRESH:
                // headerView may be null here if setHeaderView was never called, so it is only
                // collapsed when set.
                if (headerView != null) {
                    headerView.layout(0, 0, 0, 0);
                }
                headerProgress.setVisibility(View.GONE);
                headerText.setVisibility(View.VISIBLE);
                headerArrow.clearAnimation();
                headerArrow.setVisibility(View.VISIBLE);

                // The reverse turn plays only when coming back from RELEASE, so a fresh pull from
                // DONE shows the arrow without animation.
                if (headerFlipped) {
                    headerFlipped = false;
                    headerArrow.clearAnimation();
                    headerArrow.startAnimation(releaseAnimation);

                    headerText.setText("下拉刷新");
                } else {
                    headerText.setText("下拉刷新");
                }

                LogUtils.debug("listview", "当前状态，下拉刷新");
                break;

            case PULL_REFRESH_DOING:
                // Zero top padding shows the refresh header at full height while the listener
                // works.
                headerLayout.setPadding(0, 0, 0, 0);
                headerProgress.setVisibility(View.VISIBLE);
                headerArrow.clearAnimation();
                headerArrow.setVisibility(View.GONE);
                headerText.setText("正在加载...");

                LogUtils.debug("listview", "正在加载...");

                break;
            case PULL_REFRESH_DONE:
                // Hides the refresh header again and puts the pinned group header back at the top,
                // since the PULL state had collapsed it.
                headerLayout.setPadding(0, headerHeightPx * -1, 0, 0);
                layoutHeader();

                headerProgress.setVisibility(View.GONE);
                headerArrow.clearAnimation();
                headerArrow.setImageResource(R.drawable.pull_refresh_pull_arrow_down);
                headerText.setText("下拉刷新");

                LogUtils.debug("listview", "当前状态，done");
                break;
        }
    }

    // 放置头部
    private void layoutHeader() {
        if (headerView != null) {
            headerView.layout(0, 0, headerWidth, headerHeight);
        }
    }

    // 测量头布局
    private void measureChildView(View child) {
        // Views not yet laid out may have no params, so MATCH_PARENT width and WRAP_CONTENT height
        // are assumed. The height is exact when the params give a positive value and unconstrained
        // otherwise, so the measured height is the content's natural height.
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
        }

        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0,
                p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Direction reported to OnRemoveListener: RIGHT when the row left toward the right edge, LEFT
     * toward the left.
     */
    public enum RemoveDirection {
        RIGHT, LEFT
    }

    /**
     * Called when a dismiss animation ends, with the direction and the adapter position touched at
     * ACTION_DOWN.
     */
    public interface OnRemoveListener {
        public void onRemove(RemoveDirection direction, int position);

    }

    /**
     * 设置删除监听
     *
     * @param removeListener
     */
    public void setOnRemoveListener(OnRemoveListener removeListener) {
        this.removeListener = removeListener;
    }

    private OnRemoveListener removeListener;

    public void setAdapter(BaseAdapter adapter) {
        super.setAdapter(adapter);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The superclass result is ignored; the list intercepts only when the gesture detector
        // reports true, which ScrollGestureListener does for scrolls at least as vertical as they
        // are horizontal.
        super.onInterceptTouchEvent(ev);
        return gestureDetector.onTouchEvent(ev);
    }


    /**
     * Runs before the listeners: ACTION_DOWN starts velocity tracking and picks the row to swipe,
     * ACTION_UP frees the tracker, and every event then goes to the superclass.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                trackVelocity(ev);
                // While a dismiss animation still runs, the new down keeps the previous row and
                // point, so computeScroll finishes on the row it started with.
                if (!scroller.isFinished()) {
                    return super.dispatchTouchEvent(ev);
                }

                touchX = (int) ev.getX();
                touchY = (int) ev.getY();

                touchedPosition = pointToPosition(touchX, touchY);
                if (touchedPosition == AdapterView.INVALID_POSITION) {
                    return super.dispatchTouchEvent(ev);
                }
                // getChildAt counts only attached children, so the adapter position is shifted by
                // the first visible one: position 15 with 12 first visible is child 3.
                scrollingView = getChildAt(touchedPosition - getFirstVisiblePosition());
                break;

            case MotionEvent.ACTION_UP:
                releaseVelocityTracker();
                break;
            case MotionEvent.ACTION_MOVE:
                int velocity = getScrollVelocity();
                if (Math.abs(velocity) <= 600 && Math.abs(ev.getX() - touchX) > touchSlop && Math.abs(ev.getY() - touchY) < touchSlop) {
                }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Scrolls the row from its scrollX to -screenWidth at one millisecond per pixel: on a 1080 px
     * screen from scrollX -200 it moves 880 px in 880 ms.
     */
    private void dismissRight() {
        removeDirection = RemoveDirection.RIGHT;
        int delta = screenWidth + scrollingView.getScrollX();
        scroller.startScroll(scrollingView.getScrollX(), 0, -delta, 0,
                Math.abs(delta));
        postInvalidate();
    }

    /**
     * Scrolls to +screenWidth the same way: from scrollX 300 on a 1080 px screen it moves 780 px
     * in 780 ms.
     */
    private void dismissLeft() {
        removeDirection = RemoveDirection.LEFT;
        int delta = screenWidth - scrollingView.getScrollX();
        scroller.startScroll(scrollingView.getScrollX(), 0, delta, 0,
                Math.abs(delta));
        postInvalidate();
    }

    /**
     * A row moved at least a third of the screen, 360 px of 1080, is dismissed the way it went; a
     * shorter move snaps back with no animation and no onRemove call.
     */
    private void settleSwipe() {
        if (scrollingView.getScrollX() >= screenWidth / 3) {
            dismissLeft();
        } else if (scrollingView.getScrollX() <= -screenWidth / 3) {
            dismissRight();
        } else {
            scrollingView.scrollTo(0, 0);
        }
    }

    /**
     * Called during drawing; while the Scroller runs it moves the swiped row and asks for another
     * frame. On the frame where the scroll finishes the row returns to 0 and onRemove reports the
     * removal, so a remove listener must be set before any dismiss ends or a NullPointerException
     * is thrown.
     */
    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollingView.scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();

            if (scroller.isFinished()) {
                if (removeListener == null) {
                    throw new NullPointerException(
                            "RemoveListener is null, we should called setRemoveListener()");
                }
                scrollingView.scrollTo(0, 0);
                removeListener.onRemove(removeDirection, touchedPosition);
            }
        }
    }

    /**
     * Obtains a tracker on first use; releaseVelocityTracker recycles it and nulls the field, so
     * the next gesture gets a new one.
     */
    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * computeCurrentVelocity(1000) gives pixels per second, positive for rightward motion; the
     * tracker must already exist, as trackVelocity on ACTION_DOWN provides.
     */
    private int getScrollVelocity() {
        velocityTracker.computeCurrentVelocity(1000);
        int velocity = (int) velocityTracker.getXVelocity();
        return velocity;
    }


    /**
     * Decides interception: onScroll returns true when the vertical step is at least the
     * horizontal one, so the list takes vertical drags while mostly horizontal drags are not
     * intercepted here.
     */
    class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {


            return Math.abs(distanceY) >= Math.abs(distanceX);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return super.onSingleTapUp(e);
        }
    }

    // 刷新监听
    public interface OnRefreshListener {
        public void onRefresh();
    }

    // 加载更多监听
    public interface OnLoadMoreListener {
        public void onLoadMore();
    }

    // 设置下拉刷新监听
    public void setonRefreshListener(OnRefreshListener refreshListener) {
        // Setting a refresh listener is what enables pull-to-refresh.
        this.refreshListener = refreshListener;
        headerEnabled = true;
    }

    // 通知父布局，表示当前处于刷新状态
    private void notifyRefresh() {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    // 通知父布局，表示当前处于加载更多状态
    public void notifyLoadMore() {
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
    }

    // 刷新完成，收起头部
    public void onRefreshComplete() {
        // Call when the refresh work ends; it hides the header and returns the machine to DONE so
        // new pulls are accepted.
        headerState = PULL_REFRESH_DONE;
        updateHeader();
    }

    // 加载完成，收起底部
    public void onLoadMoreComplete() {
        // Call when loading ends; DONE collapses the footer and lets the next upward pull start.
        footerState = LOADMORE_DONE;
        updateFooter();
    }

    // 设置上拉加载更多监听
    public void setonLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
        // Setting a load-more listener is what enables the footer pull.
        footerEnabled = true;
    }

    @Override
    public void onGroupExpand(int groupPosition) {

    }

    /**
     * Contract for the adapter: getGroupState reports 1 for expanded and 0 for collapsed,
     * setGroupExpanded stores that value, getChildState returns 0, 1 or 2 for a hidden, pinned or
     * pushed header, and applyHeaderAlpha receives an alpha from 0 to 255 for the header view.
     */
    public interface GroupStateAdapter {
        public int getGroupState(int groupPosition);
        public int getChildState(int groupPosition, int childPosition);
        public void applyHeaderAlpha(View heaerView, int groupPosition, int childPosition, int alpha);
        public void setGroupExpanded(int groupPosition, int expanded);
    }
}
