/*
 * ListView with pull-to-refresh and load-more. onTouchEvent grows the header text's height while
 * the finger drags down at the top of the list. Releasing beyond 60dp starts a refresh and calls
 * onRefresh; a shorter pull collapses the header. Load-more starts from a footer tap or from
 * scrolling to the end while it is enabled. Refresh and load stay busy until the owner calls
 * stopRefresh or stopLoadMore. A second fixed header shows or hides the empty-list text.
 */
package xlistview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载的ListView。固定两个头：[0]下拉刷新头，[1]"暂无设备"提示；一个尾：加载更多。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	/**
	 * May be null. The refresh and load states still change, but no callback fires.
	 */
	private IXListViewListener mListener;
	private TextView mHeaderText, mEmptyText, mFooterText;
	private int mHeaderHeight = 0;
	private int mRefreshHeight;
	/**
	 * -1 means no touch is being tracked. It is reset on up or cancel so the next gesture starts
	 * fresh even if its down event was not seen here.
	 */
	private float mLastY = -1;
	private int mScrollState = SCROLL_STATE_IDLE;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mRefreshHeight = dp(60);

		// 下拉刷新头：文字的高度就是露出的高度
		mHeaderText = newText(context, "下拉刷新");
		LinearLayout header = new LinearLayout(context);
		// The header text starts at height 0, so nothing shows until setHeaderHeight enlarges it.
		// The false flag keeps the header from being clickable as an item.
		header.addView(mHeaderText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);

		// 无数据提示
		mEmptyText = newText(context, "暂无设备");
		mEmptyText.setPadding(0, dp(16), 0, dp(16));
		mEmptyText.setVisibility(View.GONE);
		LinearLayout empty = new LinearLayout(context);
		empty.addView(mEmptyText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addHeaderView(empty, null, false);

		// 加载更多，点击也可加载
		mFooterText = newText(context, "加载更多");
		mFooterText.setPadding(0, dp(12), 0, dp(12));
		mFooterText.setVisibility(View.GONE);
		mFooterText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		LinearLayout footer = new LinearLayout(context);
		footer.addView(mFooterText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);

		// Listens to its own scrolling so that reaching the end can start a load automatically.
		super.setOnScrollListener(this);
	}

	private int dp(int v) {
		return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
	}

	private TextView newText(Context context, String text) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.DKGRAY);
		tv.setTextSize(15);
		tv.setText(text);
		return tv;
	}

	private void setHeaderHeight(int height) {
		// Negative heights are clamped to 0, which fully hides the header when it is pushed back
		// up.
		mHeaderHeight = Math.max(0, height);
		mHeaderText.getLayoutParams().height = mHeaderHeight;
		mHeaderText.requestLayout();
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		// Enabling or disabling also clears the loading flag and resets the footer text, so any
		// pending load is treated as finished.
		mEnablePullLoad = enable;
		mPullLoading = false;
		mFooterText.setText("加载更多");
		mFooterText.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/**
	 * 显示或隐藏"暂无设备"
	 */
	public void settext(boolean show) {
		mEmptyText.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderText.setText("下拉刷新");
			setHeaderHeight(0);
		}
	}

	/**
	 * @return 正在加载时结束加载并返回true，否则返回false
	 */
	public boolean stopLoadMore() {
		// Returns false when nothing was loading, which lets callers tell whether a load had been
		// pending.
		if (mPullLoading) {
			mPullLoading = false;
			mFooterText.setText("加载更多");
			return true;
		}
		return false;
	}

	private void startLoadMore() {
		// Prevents a second onLoadMore while one is pending, and does nothing while load-more is
		// disabled.
		if (mEnablePullLoad && !mPullLoading) {
			mPullLoading = true;
			mFooterText.setText("正在加载…");
			if (mListener != null) {
				mListener.onLoadMore();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header changes only when refresh is enabled, no refresh is running, the first
			// row is at the top, and the finger moves down or the header is already open. Dividing
			// by 1.8 damps the pull, so a 90px drag adds 50px; moving back up shrinks the header.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (mHeaderHeight > 0 || dy > 0)) {
				setHeaderHeight(mHeaderHeight + (int) (dy / 1.8f));
				mHeaderText.setText(mHeaderHeight > mRefreshHeight ? "松开刷新" : "下拉刷新");
				// Keeps the list pinned at the top while the header grows.
				setSelection(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (!mPullRefreshing && mHeaderHeight > 0) {
				// Example at density 2.0, where the refresh height is 120px: releasing at 130px
				// starts a refresh and snaps the header to 120px, while releasing at 100px
				// collapses it.
				if (mEnablePullRefresh && mHeaderHeight > mRefreshHeight) {
					mPullRefreshing = true;
					mHeaderText.setText("正在刷新…");
					setHeaderHeight(mRefreshHeight);
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		// super still receives every event, so normal scrolling and item clicks keep working
		// alongside the pull.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 用户滚动到最后一行（加载更多）时自动加载
		if (mScrollState != SCROLL_STATE_IDLE && firstVisibleItem + visibleItemCount >= totalItemCount) {
			startLoadMore();
		}
	}
}
