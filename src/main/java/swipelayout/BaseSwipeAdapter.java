/*
 * Base adapter that recycles rows through a ViewHolder. getView creates a row and its holder only
 * when no recycled view is offered, then always calls fillValues. Subclasses therefore put row
 * creation in generateView and data binding in fillValues.
 */
package swipelayout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public abstract class BaseSwipeAdapter extends BaseAdapter implements SwipeAdapterInterface {

	/**
	 * 新建一行，子类在其中填好viewHolder并setTag
	 */
	public abstract View generateView(int position, ViewGroup parent, ViewHolder viewHolder);

	/**
	 * 为一行填入数据
	 */
	public abstract void fillValues(int position, View convertView, ViewHolder viewHolder);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder viewHolder;
		if (v == null) {
			viewHolder = new ViewHolder();
			v = generateView(position, parent, viewHolder);
		} else {
			// A recycled row must carry its holder as the tag, set in generateView, or this cast
			// yields null or fails.
			viewHolder = (ViewHolder) v.getTag();
		}
		fillValues(position, v, viewHolder);
		return v;
	}

	public static class ViewHolder {
		public SwipeLayout swipeLayout;
		public RelativeLayout rechange;
		public RelativeLayout redelete;
		public ImageView ig;
		public TextView name;
		public TextView value;
		public ImageView state;
	}
}
