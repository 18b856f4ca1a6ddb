/*
 * ExpandableListView that pins the current group's row at the top. After every layout and scroll,
 * configureHeaderView reads the first visible row, asks the adapter for a header state, rebuilds
 * the header from getGroupView and lays it out, shifted up when it is being pushed. dispatchDraw
 * paints the header over the rows, and dispatchTouchEvent captures taps on it to collapse that
 * group. The adapter must also implement HeaderAdapter.
 */
package zigbee;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * 分组列表：当前分组的组行固定在列表顶部。固定的组头由适配器的getGroupView生成，
 * 首个可见项是子项时才固定，状态由HeaderAdapter.getHeaderState给出：0不显示，1显示，
 * 2随该组最后一个子项被推上去。点击固定组头收起该组。
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

	public interface HeaderAdapter {
		int getHeaderState(int groupPosition, int childPosition);
		void configureHeader(View header, int groupPosition, int childPosition, int alpha);
		void setGroupClickStatus(int groupPosition, int status);
		int getGroupClickStatus(int groupPosition);
	}

	private static final int MAX_ALPHA = 255;
	private HeaderAdapter mAdapter;
	private View mHeaderView;//固定的组头
	private boolean mHeaderVisible;
	private boolean mHeaderDown;//按下点落在组头上

	public PinnedHeaderExpandableListView(Context context) {
		super(context);
		setOnScrollListener(this);
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnScrollListener(this);
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		// The cast throws ClassCastException for an adapter that does not implement HeaderAdapter.
		mAdapter = (HeaderAdapter) adapter;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Running again after layout keeps the pinned header matching the rows after data or size
		// changes.
		configureHeaderView();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		configureHeaderView();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	//按第一个可见项决定组头的内容和位置
	private void configureHeaderView() {
		// Cleared first so that every early return leaves the header hidden.
		mHeaderVisible = false;
		if (mAdapter == null || getChildCount() == 0 || getExpandableListAdapter().getGroupCount() == 0) {
			return;
		}
		long packed = getExpandableListPosition(getFirstVisiblePosition());
		//首项是组行本身时不固定，组行上的开关和定时仍可直接点
		if (getPackedPositionType(packed) != PACKED_POSITION_TYPE_CHILD) {
			return;
		}
		int group = getPackedPositionGroup(packed);
		int child = getPackedPositionChild(packed);
		int state = mAdapter.getHeaderState(group, child);
		if (state == 0) {
			return;
		}
		// Passing the previous header as convertView lets the adapter reuse it. The header is
		// measured at the list width with unrestricted height.
		mHeaderView = getExpandableListAdapter().getGroupView(group, isGroupExpanded(group), mHeaderView, this);
		mHeaderView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = mHeaderView.getMeasuredHeight();
		int y = 0;
		int alpha = MAX_ALPHA;
		// Example: with a 60px header and a first row whose bottom is at 40, y is -20 and alpha is
		// 255*40/60 = 170. A bottom at 0 gives y -60 and alpha 0. When the bottom is at or below
		// the header height, the header stays at 0 and fully opaque.
		if (state == 2) {//组的最后一项把组头推上去
			int bottom = getChildAt(0).getBottom();
			if (bottom < height) {
				y = bottom - height;
				alpha = MAX_ALPHA * (height + y) / height;
			}
		}
		mAdapter.configureHeader(mHeaderView, group, child, alpha);
		mHeaderView.layout(0, y, getWidth(), y + height);
		mHeaderVisible = true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderVisible) {
			canvas.save();
			// Drawn after the rows so it covers them, at the top that layout assigned.
			canvas.translate(0, mHeaderView.getTop());
			mHeaderView.draw(canvas);
			canvas.restore();
		}
	}

	//落在组头上的点击收起该组，不传给下面被遮住的行
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// After a down on the header, every event of that gesture is consumed here so the covered
		// rows never see it. The click fires only if the finger is lifted over the header.
		if (mHeaderDown) {
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				mHeaderDown = false;
				if (mHeaderVisible && ev.getY() < mHeaderView.getBottom()) {
					headerViewClick();
				}
			} else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
				mHeaderDown = false;
			}
			return true;
		}
		// The down is compared with the header's bottom, which is less than its height while the
		// header is pushed up.
		if (mHeaderVisible && ev.getAction() == MotionEvent.ACTION_DOWN && ev.getY() < mHeaderView.getBottom()) {
			mHeaderDown = true;
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void headerViewClick() {
		// The group is recomputed from the first visible row at release time. The group is
		// collapsed, its click status is reset to 0, and it is then selected so that it scrolls
		// into view.
		int group = getPackedPositionGroup(getExpandableListPosition(getFirstVisiblePosition()));
		collapseGroup(group);
		mAdapter.setGroupClickStatus(group, 0);
		setSelectedGroup(group);
	}
}
