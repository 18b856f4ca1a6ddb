/*
 * Horizontal scroll container used as a slide-out menu. onMeasure makes the menu the screen width
 * minus 80dp and the content the full width, and onLayout scrolls so the menu starts hidden. A
 * touch release or toggle animates scrollX to 0 to open or to the menu width to close. isOpen
 * records the last requested state.
 */
package menu;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * 侧滑菜单：唯一的子View是水平LinearLayout，[0]为菜单，[1]为主内容。
 */
public class SlidingMenu extends HorizontalScrollView {
	private int mMenuRightPadding;
	private int mMenuWidth;
	private boolean isOpen = false;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// 菜单打开时主内容在右侧露出80dp
		mMenuRightPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80,
				context.getResources().getDisplayMetrics());
		setHorizontalScrollBarEnabled(false);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int screenWidth = MeasureSpec.getSize(widthMeasureSpec);
		// An UNSPECIFIED spec can report 0. Falling back to the display width keeps the widths
		// below from being computed from zero, which would give a negative menu width.
		if (screenWidth == 0) {
			screenWidth = getResources().getDisplayMetrics().widthPixels;
		}
		ViewGroup wrapper = (ViewGroup) getChildAt(0);
		mMenuWidth = screenWidth - mMenuRightPadding;
		// The widths go into the layout params before super.onMeasure so this measure pass uses
		// them. It needs exactly one child that itself holds at least two children.
		wrapper.getChildAt(0).getLayoutParams().width = mMenuWidth;
		wrapper.getChildAt(1).getLayoutParams().width = screenWidth;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// 首次布局（及尺寸变化）时按当前状态定位，开始时菜单隐藏
		if (changed) {
			scrollTo(isOpen ? 0 : mMenuWidth, 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			// 隐藏部分超过菜单宽度一半则关闭，否则打开
			if (getScrollX() >= mMenuWidth / 2) {
				closeMenu();
			} else {
				openMenu();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	public void openMenu() {
		smoothTo(0);
		isOpen = true;
	}

	public void closeMenu() {
		smoothTo(mMenuWidth);
		isOpen = false;
	}

	private void smoothTo(int x) {
		// Animates the scrollX property over 250 ms. Callers set isOpen at once, before the
		// animation ends.
		ObjectAnimator.ofInt(this, "scrollX", getScrollX(), x).setDuration(250).start();
	}

	public void toggle() {
		if (isOpen) {
			closeMenu();
		} else {
			openMenu();
		}
	}
}
