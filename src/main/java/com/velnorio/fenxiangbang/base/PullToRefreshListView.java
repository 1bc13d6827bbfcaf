/*
 * A ListView that calls OnRefreshListener.onRefresh when the user drags down by at least 60 dp
 * from a position where the list is scrolled to its top. onTouchEvent records the starting y on
 * DOWN, or on the first MOVE at the top if DOWN happened elsewhere, and measures the distance on
 * UP. isRefreshing blocks further refreshes until the owner calls onRefreshComplete. Every event
 * is still passed on to ListView, so normal scrolling is unchanged.
 */
package com.velnorio.fenxiangbang.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 下拉刷新列表: 列表在顶部时向下拉过一定距离松手即刷新.
 * 不加头部视图, 列表位置与数据下标一致.
 * */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener onRefreshListener;
	/** 正在刷新 **/
	private boolean isRefreshing;
	/** 本次下拉从顶部开始 **/
	private boolean isRecording;
	private float startY;
	/** 下拉多少像素算刷新 **/
	private int threshold;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// 60 dp in pixels: at density 2.0 this is 120 px.
		threshold = Tool.dp2px(context, 60);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	/** 刷新结束, 可再次下拉刷新 **/
	public void onRefreshComplete() {
		isRefreshing = false;
	}

	/** 列表是否在顶部 **/
	private boolean isAtTop() {
		if (getChildCount() == 0) {
			return true;
		}
		// The list is at its top when the first visible row is item 0 and its top edge has not
		// moved above the top padding; an empty list also counts as at the top.
		return getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			isRecording = isAtTop();
			startY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// 按下时事件可能被子视图拿走, 移动时再记录起点
			if (!isRecording && isAtTop()) {
				isRecording = true;
				startY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			// With a threshold of 120, DOWN at y=50 and UP at y=180 gives 130 ≥ 120, so it
			// refreshes, while UP at 160 does not; with no listener set, nothing is marked as
			// refreshing.
			if (isRecording && !isRefreshing && ev.getY() - startY >= threshold
					&& onRefreshListener != null) {
				isRefreshing = true;
				onRefreshListener.onRefresh();
			}
			// Cleared on every UP, so each drag has to begin again at the top.
			isRecording = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			isRecording = false;
			break;
		}
		return super.onTouchEvent(ev);
	}
}
