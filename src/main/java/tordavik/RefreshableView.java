/*
 * Pull-to-refresh container: a vertical LinearLayout that inserts a header at index 0, hides it
 * with a negative top margin, and takes over touches on the ListView at child index 2. When the
 * list is at its top and pulling is enabled, the drag moves the header down at half speed and sets
 * the status to pull or release. On release, RefreshingTask slides the header to a fixed margin
 * and calls the listener, while HideHeaderTask slides it back out of view. finishRefreshing shows
 * a done state, waits 800 ms and then hides the header. currentStatus and headerLayoutParams are
 * shared between the touch handler and both background tasks.
 */
package tordavik;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.device_system.R;

public class RefreshableView extends LinearLayout implements View.OnTouchListener {

	public static final int STATUS_PULL_TO_REFRESH = 0;
	public static final int STATUS_RELEASE_TO_REFRESH = 1;
	public static final int STATUS_REFRESHING = 2;
	public static final int STATUS_REFRESH_FINISHED = 3;
	/**
	 * Margin change per step of both slide tasks, in pixels, with one step every 10 ms.
	 */
	public static final int SCROLL_SPEED = -10;
	/**
	 * Margin at which the header rests while refreshing. A move whose previous margin is above
	 * this value sets release: with a 500 px header hidden at -500, a 300 px drag gives -500 + 150
	 * = -350, so the next move reports release.
	 */
	public static final int HEARD_WEIYI = -400;

	private PullToRefreshListener mListener;
	private int mId = -1;
	private View header;
	private ListView listView;
	private ViewGroup.MarginLayoutParams headerLayoutParams;
	private int hideHeaderHeight;

	/**
	 * Starts as finished, so the first drag that passes the checks sets either pull or release.
	 */
	private int currentStatus = STATUS_REFRESH_FINISHED;
	/**
	 * Compared with currentStatus so that updateHeaderView changes the header only on a
	 * transition.
	 */
	private int lastStatus = currentStatus;

	private float yDown;
	private int touchSlop;
	private boolean loadOnce,ableToPull,mEnablePullRefresh;
	private ImageView arrow,down_ok;
	private TextView description;
	private ProgressBar progressBar;

	public interface PullToRefreshListener {
		public void onRefresh();
	}

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflated with no parent, so the layout params come from addView; LinearLayout params
		// extend MarginLayoutParams, which lets the cast in onLayout succeed.
		header = LayoutInflater.from(context).inflate(R.layout.down_reflash, null, true);
		progressBar = (ProgressBar) header.findViewById(R.id.down_probar);
		arrow = (ImageView) header.findViewById(R.id.down_arrowimg);
		down_ok = (ImageView) header.findViewById(R.id.down_okimg);
		description = (TextView) header.findViewById(R.id.down_updata_show);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setOrientation(VERTICAL);
		addView(header, 0);
	}
	
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Runs once, after the first layout that reports a change, because the header height is
		// only known once it has been measured.
		if (changed&&!loadOnce) {
			hideHeaderHeight = -header.getHeight();
			headerLayoutParams = (ViewGroup.MarginLayoutParams) header.getLayoutParams();
			headerLayoutParams.topMargin = hideHeaderHeight;
			// The child at index 2 must be a ListView, or the cast throws.
			listView = (ListView) getChildAt(2);
			listView.setOnTouchListener(this);
			loadOnce = true;
		}
	}
	
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// Only changes visibility; onTouch separately checks mEnablePullRefresh before reacting to
		// drags.
		if (!mEnablePullRefresh) {
			header.setVisibility(View.INVISIBLE);
		} else {
			header.setVisibility(View.VISIBLE);
		}
	}
	
	public boolean onTouch(View v, MotionEvent event) {
		// Computed on every event, so yDown is reset at the moment the list reaches its top in the
		// middle of a gesture.
		setIsAbleToPull(event);
		boolean handled = false;
		if (ableToPull && mEnablePullRefresh) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				yDown = event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				float yMove = event.getRawY();
				int distance = (int) (yMove - yDown);
				// Upward or zero movement while the header is fully hidden is left to the
				// ListView.
				if (distance <= 0 && headerLayoutParams.topMargin <= hideHeaderHeight) {
					return false;
				}
				// Movement shorter than the system touch slop, including any negative distance, is
				// treated as no drag.
				if (distance < touchSlop) {
					return false;
				}
				// While refreshing, drags leave the header where it is.
				if (currentStatus != STATUS_REFRESHING) {
					if (headerLayoutParams.topMargin > HEARD_WEIYI) {
						currentStatus = STATUS_RELEASE_TO_REFRESH;
					} else {
						currentStatus = STATUS_PULL_TO_REFRESH;
					}
					// Half the drag distance: with the header hidden at -200, a 300 px drag gives
					// -200 + 150 = -50.
					headerLayoutParams.topMargin = (distance / 2) + hideHeaderHeight;
					header.setLayoutParams(headerLayoutParams);
				}
				break;
			case MotionEvent.ACTION_UP:
			// ACTION_UP and every other action, such as a cancel, share the release path.
			default:
				if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
					// 松手时如果是释放立即刷新状态，就去调用正在刷新的任务
					new RefreshingTask().execute();
				} else if (currentStatus == STATUS_PULL_TO_REFRESH) {
					// 松手时如果是下拉状态，就去调用隐藏下拉头的任务
					new HideHeaderTask().execute();
				}
				break;
			}
			// 时刻记得更新下拉头中的信息
			if (currentStatus == STATUS_PULL_TO_REFRESH ||
					currentStatus == STATUS_RELEASE_TO_REFRESH) {
				// Returning true only in the pull and release states stops the ListView from
				// scrolling during those states.
				updateHeaderView();
				// 当前正处于下拉或释放状态，要让ListView失去焦点，否则被点击的那一项会一直处于选中状态
				listView.setPressed(false);
				listView.setFocusable(false);
				listView.setFocusableInTouchMode(false);
				lastStatus = currentStatus;
				// 当前正处于下拉或释放状态，通过返回true屏蔽掉ListView的滚动事件
				handled = true;
			}
		}
		return handled;
	}
	
	public void setOnRefreshListener(PullToRefreshListener listener, int id) {
		mListener = listener;
		mId = id;
	}
	
	/**
	 * Does nothing unless a refresh is running. It changes views through reflash, so it must be
	 * called on the UI thread; the 800 ms pause keeps the done icon visible before the header
	 * slides away.
	 */
	public void finishRefreshing() {
		if (currentStatus == STATUS_REFRESHING) {
			currentStatus = STATUS_REFRESH_FINISHED;
			reflash();
			new Thread(){
				@Override
				public void run() {
					try {
						sleep(800);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					new HideHeaderTask().execute();
				}
			}.start();
		}
	}
	
	private void setIsAbleToPull(MotionEvent event) {
		// A null first child means the list has no rows.
		View firstChild = listView.getChildAt(0);
		if (firstChild != null) {
			int firstVisiblePos = listView.getFirstVisiblePosition();
			if (firstVisiblePos == 0 && firstChild.getTop() == 0) {
				if (!ableToPull) {
					yDown = event.getRawY();
				}
				// 如果首个元素的上边缘，距离父布局值为0，就说明ListView滚动到了最顶部，此时应该允许下拉刷新
				ableToPull = true;
			} else {
				// When the list is not at its top, any partly shown header snaps back to hidden.
				if (headerLayoutParams.topMargin != hideHeaderHeight) {
					headerLayoutParams.topMargin = hideHeaderHeight;
					header.setLayoutParams(headerLayoutParams);
				}
				ableToPull = false;
			}
		} else {
			// 如果ListView中没有元素，也应该允许下拉刷新
			ableToPull = true;
		}
	}
	
	public void updateHeaderView() {
		// Repeat calls in the same status do nothing, so the arrow animation starts only once for
		// each transition.
		if (lastStatus != currentStatus) {
			if (currentStatus == STATUS_PULL_TO_REFRESH) {
				description.setText(getResources().getString(R.string.pull_to_refresh));
				arrow.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				down_ok.setVisibility(View.GONE);
				rotateArrow();
			} else if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
				description.setText(getResources().getString(R.string.release_to_refresh));
				arrow.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				down_ok.setVisibility(View.GONE);
				rotateArrow();
			} else if (currentStatus == STATUS_REFRESHING) {
				description.setText(getResources().getString(R.string.refreshing));
				progressBar.setVisibility(View.VISIBLE);
				down_ok.setVisibility(View.GONE);
				arrow.clearAnimation();
				arrow.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Done state: shows the done icon and text, and hides the progress bar and arrow.
	 */
	public void reflash() {
			description.setText(getResources().getString(R.string.refresh));
			progressBar.setVisibility(View.GONE);
			down_ok.setVisibility(View.VISIBLE);
			arrow.clearAnimation();
			arrow.setVisibility(View.GONE);
	}
	
	private void rotateArrow() {
		// Pivot at the arrow's centre. Pull turns it from 180 to 360 degrees and release from 0 to
		// 180; fill-after keeps the final angle.
		float pivotX = arrow.getWidth() / 2f;
		float pivotY = arrow.getHeight() / 2f;
		float fromDegrees = 0f;
		float toDegrees = 0f;
		if (currentStatus == STATUS_PULL_TO_REFRESH) {
			fromDegrees = 180f;
			toDegrees = 360f;
		} else if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
			fromDegrees = 0f;
			toDegrees = 180f;
		}
		RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees, pivotX, pivotY);
		animation.setDuration(100);
		animation.setFillAfter(true);
		arrow.startAnimation(animation);
	}
	
	/**
	 * Swallows interruption, so a slide loop cannot be cut short by interrupting its thread.
	 */
	private void sleep(int time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	class HideHeaderTask extends AsyncTask<Void, Integer, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			// Steps up from the current margin: from -50 with the header hidden at -200, it
			// publishes -60 through -190, which is 14 steps, then returns -200.
			int topMarginTemp = headerLayoutParams.topMargin;
			while (true) {
				topMarginTemp += SCROLL_SPEED;
				if (topMarginTemp <= hideHeaderHeight) {
					topMarginTemp = hideHeaderHeight;
					break;
				}
				publishProgress(topMarginTemp);
				sleep(10);
			}
			return topMarginTemp;
		}

		@Override
		protected void onProgressUpdate(Integer... topMargin) {
			headerLayoutParams.topMargin = topMargin[0];
			header.setLayoutParams(headerLayoutParams);
		}

		@Override
		protected void onPostExecute(Integer topMargin) {
			headerLayoutParams.topMargin = topMargin;
			header.setLayoutParams(headerLayoutParams);
			// The status only goes back to finished once the header is fully hidden.
			currentStatus = STATUS_REFRESH_FINISHED;
		}
	}

	class RefreshingTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			int topMargin = headerLayoutParams.topMargin;
			while (true) {
                topMargin += SCROLL_SPEED;
				// The margin is clamped to the resting value; a start at -420 ends on the first
				// step and moves the header down to -400.
				if (topMargin <= HEARD_WEIYI) {
					topMargin = HEARD_WEIYI;
					break;
				}
				publishProgress(topMargin);
				sleep(10);
			}
			// Set on the worker thread before the final publish, so updateHeaderView on the UI
			// thread sees the refreshing state.
			currentStatus = STATUS_REFRESHING;
			publishProgress(HEARD_WEIYI);
			if (mListener != null) {
				// onRefresh runs on the task's worker thread, not on the UI thread.
				mListener.onRefresh();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... topMargin) {
			updateHeaderView();
			headerLayoutParams.topMargin = topMargin[0];
			header.setLayoutParams(headerLayoutParams);
		}
	}

}
