/*
 * A ListView that listens to its own scrolling to do three jobs. It reports the first visible
 * position to an OnChangeTitle. When scrolling stops at the list's bottom or top, it asks an
 * OnRefreshListener for more data. It locks a SyncPicDownload while the list moves and releases
 * loading for the visible range once it comes to rest. The state field guards refreshing: a
 * trigger sets it to REFRESHING, and no further trigger fires until onFooterRefreshComplete or
 * onHeaderRefreshComplete sets it back to DONE.
 */
package com.mivaro.snmessenger.friendcircle.ui.stateshow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.mivaro.saas.snmessenger.R;

/**
 * 图片列表
 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {

    private final String tag = "CustomListView";

    /**
     * State codes; only REFRESHING and DONE are assigned in this class, and DONE is the starting
     * value set in init.
     */
    public static final int REFRESHING = 2;
    private static final int DONE = 3;
    private static final int RELEASE_To_REFRESH = 0;
    private static final int PULL_To_REFRESH = 1;
    private LayoutInflater inflater;
    private View footView;
    private View mHeaderView;

    /**
     * 刷新监听器
     **/
    private OnRefreshListener refreshListener;
    private boolean isRecored;
    private int startY;
    /*
     * header初始高度
     */
    private int headViewHeight;
    /**
     * 显示状态
     **/
    private int state;
    private boolean isBack;
    /**
     * 刷新支持标志
     **/
    private boolean isRefreshable;
    private SyncPicDownload syncPic = null; // 同步图片处理器
    /**
     * 未评论或点赞之前图片占的高度
     */
    private int mInitHeight;
    private int mCurrentHeight;

    private RelativeLayout.LayoutParams paramsHeight;// 布局座标
    private RelativeLayout.LayoutParams paramsMargin;// 布局座标
    private View mHeadViewMargin; // 图片上面的留白
    private int mInitMargin;
    private int mCurrentMargin;
    private int startIndex;
    private int endIndex;

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomListView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // A cache colour hint of 0 makes the list draw transparently while scrolling, so the
        // background behind it shows through.
        setCacheColorHint(0);
        inflater = LayoutInflater.from(context);

        footView = inflater.inflate(R.layout.refresh_footer, null);
        footView.setVisibility(View.GONE);
        // The footer is added once here, hidden and not selectable; because it is part of the
        // list, its position is the last one that onScrollStateChanged compares against.
        addFooterView(footView, null, false);
        setFooterDividersEnabled(true);
        setOnScrollListener(this);
        state = DONE;
        isRefreshable = false;
    }

    /**
     * Measures a view before layout. Width comes from a zero parent spec combined with the view's
     * own width. Height is exact when the view asks for a positive pixel height, and unspecified
     * otherwise.
     */
    private void measureView(View view) {
        ViewGroup.LayoutParams p = view.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
        }
        int width = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int height;
        int tempHeight = p.height;
        if (tempHeight > 0) {
            height = MeasureSpec.makeMeasureSpec(tempHeight,
                    MeasureSpec.EXACTLY);
        } else {
            height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        view.measure(width, height);
    }

    public interface OnChangeTitle {

        void changeTitleBackGound(int currentFirstVisible);

    }

    public interface OnRefreshListener {
        /**
         * 上拉刷新
         */
        void onFooterRefresh();

        /**
         * 下拉刷新
         */
        void onHeaderRefresh();

        boolean isListEnd();
    }

    private OnChangeTitle changeTitle;

    public void setOnChangeListener(OnChangeTitle changeTitle) {
        this.changeTitle = changeTitle;
    }

    /**
     * 外部上拉回调函数
     */
    private void onFooterRefresh() {
        if (refreshListener != null) {
            refreshListener.onFooterRefresh();
        }
    }

    /**
     * 外部下拉回调函数
     */
    private void onHeaderRefresh() {
        if (refreshListener != null) {
            refreshListener.onHeaderRefresh();
        }
    }

    /**
     * 获取底部FootView
     */
    public View getFootView() {
        return footView;
    }

    /**
     * 当前刷新状态
     */
    public int getState() {
        return state;
    }

    /**
     * 获取下载器
     */
    public SyncPicDownload getSyncPicDownload() {
        return syncPic;
    }

    /**
     * 加载指定位置图片
     */
    public void loadImage(SyncPicDownload syncPic, int start, int end) {
        // Calls setLoadLimit then unlock once per position from start up to end minus one, always
        // with the same end; for start 3 and end 7 that is (3,7), (4,7), (5,7), (6,7). Nothing
        // happens when start is not below end.
        if (start < end) {
            for (int i = start; i < end; i++) {
                syncPic.setLoadLimit(i, end);
                syncPic.unlock();
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        getChildCount();
    }

    /**
     * 底部刷新完成
     */
    public void onFooterRefreshComplete() {
        // The refresh listener must call this when its footer load ends; until then the state
        // stays REFRESHING and no new refresh fires.
        state = DONE;
        footView.setVisibility(View.GONE);
    }

    /**
     * 头部刷新完成
     */
    public void onHeaderRefreshComplete() {
        // Resets only the state; the footer is left alone because a header refresh never shows it.
        state = DONE;
    }

    private int firstItemIndex;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Remembers the visible range for the next idle state: with first 5, 4 visible and 8
        // items, endIndex would be 9 and is clamped to 7. With no items it becomes -1, which makes
        // loadImage do nothing.
        this.firstItemIndex = firstVisibleItem;
        if (changeTitle != null) {
            changeTitle.changeTitleBackGound(firstVisibleItem);

        }

        startIndex = firstVisibleItem;
        endIndex = firstVisibleItem + visibleItemCount;
        if (endIndex >= totalItemCount) {
            endIndex = totalItemCount - 1;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_FLING://// 正在滚动
                // Both moving states lock the downloader; only the idle state below releases it,
                // through loadImage.
                if (syncPic != null) {
                    /** 列表快速滚动时上锁图片下载同步 */
                    syncPic.lock();
                }
                break;
            case OnScrollListener.SCROLL_STATE_IDLE:// 空闲
                if (state != REFRESHING) { // 判断列表是否需要刷新

                    // Bottom refresh fires when the last position, the footer, is on screen; a
                    // count of exactly 2 is excluded from this case.
                    if (view.getLastVisiblePosition() == view.getCount() - 1
                            && view.getCount() != 2) { // 底部刷新
                        state = REFRESHING;
                        footView.setVisibility(View.VISIBLE);
                        onFooterRefresh();
                    } else if (view.getFirstVisiblePosition() == 0) { // 头部刷新
                        View firstVisiableChild = view.getChildAt(view
                                .getFirstVisiblePosition());
                        if (firstVisiableChild != null) {
                            int array[] = new int[2];
                            firstVisiableChild.getLocationInWindow(array);

                            if (array[1] >= 0) {
                                state = REFRESHING;
                                onHeaderRefresh();
                            }
                        }
                    }
                }
                // 自定义的Item布局加载Image
                if (syncPic != null) {
                    loadImage(syncPic, startIndex, endIndex);
                }
                break;
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:// 手指正在拖动
                if (syncPic != null) {
                    /** 列表滚动时上锁图片下载同步 */
                    syncPic.lock();
                }
                break;
        }

    }

    public void setAdapter(BaseAdapter adapter) {
        super.setAdapter(adapter);
    }

    /**
     * 设置最底部刷新监听器
     */
    public void setOnRefreshListener(
            OnRefreshListener onRefreshListener) {
        // Setting a listener also marks the list as refreshable.
        refreshListener = onRefreshListener;
        isRefreshable = true;
    }

    /**
     * 设置下载同步操作
     */
    public void setScrollListener(SyncPicDownload syncPicDownload) {
        // Registers this view as its own scroll listener again and stores the downloader; passing
        // null turns off both locking and image loading.
        setOnScrollListener(this);
        syncPic = syncPicDownload;
    }

    public void setHeadView(View headvView) {
        this.mHeaderView = headvView;
        // getHeight returns 0 if the header has not been laid out yet, so the stored height
        // depends on when this is called.
        headViewHeight = mHeaderView.getHeight();
    }

    public void setHeader(View headViewMargin) {
        this.mHeadViewMargin = headViewMargin;

        /**获取布局参数**/
        paramsMargin = (RelativeLayout.LayoutParams) mHeadViewMargin.getLayoutParams();
    }

    /**
     * 设置整个item的可见的高度
     *
     * @param height 要设置的高度
     */
    public void setVisiableHeight(int height) {
        // Negative heights are clamped to 0. setHeadView must have been called first, and the
        // header's params must be AbsListView.LayoutParams, so the header has to be a child of a
        // list.
        if (height < 0) {
            height = 0;
        }
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) mHeaderView
                .getLayoutParams();
        lp.height = height;
        mHeaderView.setLayoutParams(lp);
    }
}
