/*
 * Swipe gestures for one row. onInterceptTouchEvent records the down point and claims the gesture
 * while the row is closed. checkDrag turns a mostly horizontal move past the touch slop into a
 * drag, and onTouchEvent then moves the surface within [-bottom width, 0]. On release the row
 * settles open or closed at the halfway mark. open and close animate the surface and notify
 * listeners only when the state actually changes. A tap without a drag is forwarded to the
 * enclosing AdapterView as an item click.
 */
package swipelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 可左滑的列表行：第一个子View是底层（右侧的操作按钮），第二个子View是表层。
 * 在表层上横向拖动把表层左移，露出底层；点击不拖动时按列表项点击处理。
 */
public class SwipeLayout extends FrameLayout {

	public interface SwipeListener {
		public void onOpen(SwipeLayout layout);

		public void onClose(SwipeLayout layout);
	}

	/**
	 * Listeners are called in the order they were added, and duplicates are allowed.
	 */
	private List<SwipeListener> mListeners = new ArrayList<SwipeListener>();
	private int mTouchSlop;
	private float mDownX, mDownY, mStartX;
	private boolean mDragging = false;
	private boolean mOpen = false;

	public SwipeLayout(Context context) {
		this(context, null);
	}

	public SwipeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void addSwipeListener(SwipeListener l) {
		mListeners.add(l);
	}

	private View getBottomView() {
		return getChildAt(0);
	}

	private View getSurfaceView() {
		return getChildAt(1);
	}

	public void open() {
		// Shifts the surface left by the bottom layer's width to uncover it. Calling open again
		// re-runs the animation but fires no callback.
		getSurfaceView().animate().translationX(-getBottomView().getWidth()).setDuration(200).start();
		if (!mOpen) {
			mOpen = true;
			for (SwipeListener l : mListeners) {
				l.onOpen(this);
			}
		}
	}

	public void close() {
		getSurfaceView().animate().translationX(0).setDuration(200).start();
		if (mOpen) {
			mOpen = false;
			for (SwipeListener l : mListeners) {
				l.onClose(this);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			// Cancelling a running settle animation and capturing the current offset lets a new
			// drag continue from where the surface is now.
			getSurfaceView().animate().cancel();
			mStartX = getSurfaceView().getTranslationX();
			mDragging = false;
			// 关闭时底层按钮被盖住，整行的触摸由本View处理
			return !mOpen;
		// While the row is open, a move is intercepted only once it qualifies as a horizontal
		// drag, so taps still reach the exposed buttons.
		case MotionEvent.ACTION_MOVE:
			return checkDrag(ev);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (checkDrag(ev)) {
				// Example with a 150px bottom layer: starting at 0 and dragging 200px left gives
				// -200, clamped to -150, and a drag to the right is clamped to 0.
				float x = mStartX + ev.getX() - mDownX;
				getSurfaceView().setTranslationX(Math.max(-getBottomView().getWidth(), Math.min(0, x)));
			}
			break;
		case MotionEvent.ACTION_UP:
			// An up ends in either settle or, for a tap, an item click. A cancel only settles and
			// never clicks.
			if (mDragging) {
				settle();
			} else {
				performItemClick();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				settle();
			}
			break;
		}
		// Returning true keeps this view receiving the rest of the gesture.
		return true;
	}

	private boolean checkDrag(MotionEvent ev) {
		if (!mDragging) {
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			// The move must pass the slop and be more horizontal than vertical. For example, dx 20
			// and dy 30 stays undragged so the list can scroll. Once set, the drag flag holds
			// until settle or the next down.
			if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
				mDragging = true;
				// 横向拖动开始后不让列表抢走触摸
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		return mDragging;
	}

	private void settle() {
		mDragging = false;
		// Example with a 150px bottom layer: the threshold is -75, so releasing at -80 opens and
		// releasing at -70 closes.
		if (getSurfaceView().getTranslationX() < -getBottomView().getWidth() / 2) {
			open();
		} else {
			close();
		}
	}

	/**
	 * 没有拖动的点击交给所在的列表，触发其OnItemClickListener
	 */
	private void performItemClick() {
		View row = this;
		ViewParent p = getParent();
		// Walks up the parents until it reaches the AdapterView, leaving row as the ancestor that
		// sits directly inside the list.
		while (p instanceof View && !(p instanceof AdapterView)) {
			row = (View) p;
			p = p.getParent();
		}
		if (p instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) p;
			int position = list.getPositionForView(row);
			// A row the list cannot place gives INVALID_POSITION, and then no click is performed.
			if (position != AdapterView.INVALID_POSITION) {
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
			}
		}
	}
}
