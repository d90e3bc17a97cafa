/*
 * Extends ListView with pull-to-refresh at the top and load-more at the bottom. Touches drive a
 * state machine (NONE, PULL, RELEASE, REFRESHING) in whenMove and onTouchEvent.
 * refreshHeaderViewByState draws each state, mostly by moving the header's top padding. onScroll
 * records the first visible row so that a pull starts only at the top. When scrolling stops with
 * the footer in view, OnLoadListener fires once, and no further load starts until onLoadComplete
 * clears isLoading; setResultSize decides from each page's size whether more pages may be asked
 * for. Callers must call onRefreshComplete after a refresh, because nothing else leaves
 * REFRESHING.
 */
package com.dormezo.selfview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormezo.reader.yueshu.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新、滑到底部自动加载更多的 ListView。
 * 第 0 行是下拉刷新的头部（R.layout.pull_to_refresh_header），最后一行是加载更多的底部
 * （R.layout.listview_footer），所以数据第 n 项在列表的第 n+1 行。
 */
public class AutoListView extends ListView implements AbsListView.OnScrollListener {

	/** 每页条数：一次返回不足一页说明已全部加载 */
	private static final int PAGE_SIZE = 15;
	/** 下拉距离与头部移动距离之比 */
	private static final int RATIO = 2;

	// 头部状态
	private static final int NONE = 0;
	/**
	 * Dragged down, but not past the header height; letting go here hides the header again.
	 */
	private static final int PULL = 1;
	/**
	 * Dragged past the header height; letting go here starts a refresh.
	 */
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;

	private View header;
	private ImageView arrow;
	private TextView tip;
	private TextView lastUpdate;
	private ProgressBar refreshing;
	/**
	 * Natural header height, measured once in initView; a top padding of -headerHeight hides the
	 * header and 0 shows all of it.
	 */
	private int headerHeight;

	private View footer;
	private TextView loadFull;
	private TextView noData;
	private TextView more;
	private ProgressBar loading;

	private OnRefreshListener onRefreshListener;
	private OnLoadListener onLoadListener;

	private int state = NONE;
	/**
	 * True once the current gesture has a start point taken at the top of the list; cleared on up
	 * or cancel.
	 */
	private boolean isRecorded;
	/**
	 * Y where the gesture started; the pull distance is measured from here.
	 */
	private int startY;
	/**
	 * Kept up to date by onScroll; 0 means the header row is the first visible row.
	 */
	private int firstVisibleItem;

	/** 正在加载更多 */
	public boolean isLoading;
	/**
	 * Set by setResultSize when a page came back short or empty, and from then on no further load
	 * starts.
	 */
	private boolean isLoadFull;

	public AutoListView(Context context) {
		super(context);
		initView(context);
	}

	public AutoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.pull_to_refresh_header, this, false);
		arrow = (ImageView) header.findViewById(R.id.arrow);
		tip = (TextView) header.findViewById(R.id.tip);
		lastUpdate = (TextView) header.findViewById(R.id.lastUpdate);
		refreshing = (ProgressBar) header.findViewById(R.id.refreshing);

		footer = inflater.inflate(R.layout.listview_footer, this, false);
		loadFull = (TextView) footer.findViewById(R.id.loadFull);
		noData = (TextView) footer.findViewById(R.id.noData);
		more = (TextView) footer.findViewById(R.id.more);
		loading = (ProgressBar) footer.findViewById(R.id.loading);

		// The header is measured before it is laid out so its height is known now, and the
		// negative padding then lifts it by its full height so the list opens with it hidden.
		measureView(header);
		headerHeight = header.getMeasuredHeight();
		topPadding(-headerHeight);
		addHeaderView(header);
		addFooterView(footer);
		setOnScrollListener(this);
		// Gives the header its NONE look at start.
		refreshHeaderViewByState();
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	/** 刷新结束：收起头部并记下更新时间 */
	public void onRefreshComplete() {
		// Formats the time in the device locale for the lastUpdateTime string; state NONE then
		// hides the header again.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
				.format(new Date());
		lastUpdate.setText(getContext().getString(R.string.lastUpdateTime, time));
		state = NONE;
		refreshHeaderViewByState();
	}

	/** 加载更多结束 */
	public void onLoadComplete() {
		// Until this is called isLoading stays true, so onScrollStateChanged starts no further
		// load.
		isLoading = false;
	}

	/** 根据返回的条数设置底部：0 为无数据，不足一页为已全部加载，否则还可以加载更多 */
	public void setResultSize(int resultSize) {
		// With PAGE_SIZE 15, 0 shows noData, 7 shows loadFull and stops further loads, and 15
		// shows the loading bar and the more text and allows the next load.
		if (resultSize == 0) {
			isLoadFull = true;
			loadFull.setVisibility(View.GONE);
			loading.setVisibility(View.GONE);
			more.setVisibility(View.GONE);
			noData.setVisibility(View.VISIBLE);
		} else if (resultSize < PAGE_SIZE) {
			isLoadFull = true;
			loadFull.setVisibility(View.VISIBLE);
			loading.setVisibility(View.GONE);
			more.setVisibility(View.GONE);
			noData.setVisibility(View.GONE);
		} else {
			isLoadFull = false;
			loadFull.setVisibility(View.GONE);
			loading.setVisibility(View.VISIBLE);
			more.setVisibility(View.VISIBLE);
			noData.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 停止滚动且底部可见时加载更多
		if (scrollState == SCROLL_STATE_IDLE && !isLoading && !isLoadFull
				&& onLoadListener != null
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			// The footer is the last row, so a last visible position of count-1 means the footer
			// is on screen; isLoading is set before the callback, so another idle scroll during
			// the load fires nothing.
			isLoading = true;
			onLoadListener.onLoad();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only a touch that starts with the header row as the first visible row becomes a pull
			// start.
			if (firstVisibleItem == 0) {
				isRecorded = true;
				startY = (int) ev.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			whenMove(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Let go before passing the header height: there is no refresh and the header hides.
			if (state == PULL) {
				state = NONE;
				refreshHeaderViewByState();
			} else if (state == RELEASE) {
				// Padding 0 shows the whole header, and it stays that way until onRefreshComplete.
				state = REFRESHING;
				refreshHeaderViewByState();
				if (onRefreshListener != null)
					onRefreshListener.onRefresh();
			}
			isRecorded = false;
			break;
		}
		// The event always goes on to ListView, so the list still scrolls normally during a pull.
		return super.onTouchEvent(ev);
	}

	private void whenMove(MotionEvent ev) {
		// If the down came while the list was not at the top, the pull starts at the first move
		// seen at the top.
		if (!isRecorded) {
			if (firstVisibleItem != 0)
				return;
			isRecorded = true;
			startY = (int) ev.getY();
		}
		// The finger distance is divided by RATIO: a 130 px drag gives a space of 65, and with a
		// headerHeight of 60 that passes the header height, so PULL becomes RELEASE with a top
		// padding of 5.
		int space = ((int) ev.getY() - startY) / RATIO;
		switch (state) {
		case NONE:
			// A downward move from NONE only changes the state; the padding follows on the next
			// move.
			if (space > 0) {
				state = PULL;
				refreshHeaderViewByState();
			}
			break;
		case PULL:
			topPadding(space - headerHeight);
			if (space > headerHeight) {
				state = RELEASE;
				refreshHeaderViewByState();
			} else if (space <= 0) {
				state = NONE;
				refreshHeaderViewByState();
			}
			break;
		case RELEASE:
			topPadding(space - headerHeight);
			if (space <= headerHeight) {
				state = PULL;
				refreshHeaderViewByState();
			}
			break;
		}
	}

	/**
	 * Only NONE and REFRESHING set the padding; PULL and RELEASE leave it to whenMove.
	 */
	private void refreshHeaderViewByState() {
		switch (state) {
		case NONE:
			topPadding(-headerHeight);
			tip.setText(R.string.pull_to_refresh);
			refreshing.setVisibility(View.GONE);
			arrow.setVisibility(View.VISIBLE);
			arrow.setRotation(0);
			break;
		case PULL:
			tip.setText(R.string.pull_to_refresh);
			refreshing.setVisibility(View.GONE);
			arrow.setVisibility(View.VISIBLE);
			arrow.setRotation(0);
			break;
		case RELEASE:
			tip.setText(R.string.release_to_refresh);
			refreshing.setVisibility(View.GONE);
			arrow.setVisibility(View.VISIBLE);
			// The arrow flips to show that letting go will refresh.
			arrow.setRotation(180);
			break;
		case REFRESHING:
			topPadding(0);
			tip.setText(R.string.refreshing);
			refreshing.setVisibility(View.VISIBLE);
			arrow.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Only the top padding changes; the other three keep their values.
	 */
	private void topPadding(int topPadding) {
		header.setPadding(header.getPaddingLeft(), topPadding,
				header.getPaddingRight(), header.getPaddingBottom());
	}

	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// A parent spec of 0 is UNSPECIFIED, so a fixed layout width stays exact and MATCH_PARENT
		// or WRAP_CONTENT leave the width unbounded.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int childHeightSpec;
		// A fixed layout height is used exactly; otherwise the header reports the natural height
		// of its content.
		if (p.height > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public interface OnLoadListener {
		public void onLoad();
	}
}
