/*
 * A small replacement of the pull-to-refresh library's PullToRefreshBase (com.pulltorefresh),
 * written from this app's calls: getRefreshableView(), setOnRefreshListener(), setRefreshing(),
 * onRefreshComplete() and the OnRefreshListener interface.
 */
package com.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新: a header (a TextView and a ProgressBar, hidden by default) above the refreshable view.
 * A drag down when the view is at its top, or up when it is at its bottom, shows the header; let go
 * past the threshold and it shows the refreshing state and calls onRefresh(). The header is built
 * in code and is not part of the refreshable view.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final String TEXT_PULL_DOWN = "下拉刷新";
	private static final String TEXT_PULL_UP = "上拉加载";
	private static final String TEXT_RELEASE = "松开刷新";
	private static final String TEXT_REFRESHING = "正在刷新…";

	private T mRefreshableView;
	private LinearLayout mHeader;
	private TextView mHeaderText;
	private ProgressBar mHeaderProgress;
	private OnRefreshListener mOnRefreshListener;

	private boolean mRefreshing;
	private int mTouchSlop;
	private float mThreshold;
	private float mStartY;
	/** 1 pulling down, -1 pulling up, 0 not pulling */
	private int mPullDirection;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(LinearLayout.VERTICAL);
		float density = getResources().getDisplayMetrics().density;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = 60 * density;

		mHeader = new LinearLayout(context);
		mHeader.setOrientation(LinearLayout.HORIZONTAL);
		mHeader.setGravity(Gravity.CENTER);
		int padding = (int) (10 * density);
		mHeader.setPadding(padding, padding, padding, padding);
		mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeaderProgress.setVisibility(View.GONE);
		LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		progressParams.rightMargin = padding;
		mHeader.addView(mHeaderProgress, progressParams);
		mHeaderText = new TextView(context);
		mHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		mHeaderText.setTextColor(Color.GRAY);
		mHeader.addView(mHeaderText, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mHeader.setVisibility(View.GONE);
		addView(mHeader, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		// the refreshable view takes the rest of the height
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** The refreshable view shows its first item from the top. */
	protected abstract boolean isReadyForPullDown();

	/** The refreshable view shows its last item to the bottom. */
	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	/**
	 * Shows the refreshing header; does not call the listener (the caller loads itself).
	 */
	public void setRefreshing() {
		mRefreshing = true;
		mHeaderText.setText(TEXT_REFRESHING);
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeader.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the header.
	 */
	public void onRefreshComplete() {
		mRefreshing = false;
		mHeaderProgress.setVisibility(View.GONE);
		mHeader.setVisibility(View.GONE);
	}

	/**
	 * The whole gesture is followed here: until a pull starts every event goes on to the children;
	 * once it starts the children get a cancel and the rest of the gesture is the pull's.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float y = ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = y;
			mPullDirection = 0;
			break;

		case MotionEvent.ACTION_MOVE:
			if (mPullDirection != 0) {
				showPull((y - mStartY) * mPullDirection);
				return true;
			}
			float dy = y - mStartY;
			if (mRefreshing) {
				break;
			}
			if (dy > 0) {
				if (!isReadyForPullDown()) {
					// the list still scrolls: the pull is measured from where it gets to the top
					mStartY = y;
				} else if (dy > mTouchSlop) {
					mPullDirection = 1;
				}
			} else if (dy < 0) {
				if (!isReadyForPullUp()) {
					mStartY = y;
				} else if (-dy > mTouchSlop) {
					mPullDirection = -1;
				}
			}
			if (mPullDirection != 0) {
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
				showPull(dy * mPullDirection);
				return true;
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPullDirection != 0) {
				float distance = (y - mStartY) * mPullDirection;
				boolean release = ev.getActionMasked() == MotionEvent.ACTION_UP
						&& distance >= mThreshold;
				mPullDirection = 0;
				if (release) {
					setRefreshing();
					if (mOnRefreshListener != null) {
						mOnRefreshListener.onRefresh();
					}
				} else {
					onRefreshComplete();
				}
				return true;
			}
			break;

		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void showPull(float distance) {
		if (distance >= mThreshold) {
			mHeaderText.setText(TEXT_RELEASE);
		} else {
			mHeaderText.setText(mPullDirection > 0 ? TEXT_PULL_DOWN : TEXT_PULL_UP);
		}
		mHeaderProgress.setVisibility(View.GONE);
		mHeader.setVisibility(View.VISIBLE);
	}
}
