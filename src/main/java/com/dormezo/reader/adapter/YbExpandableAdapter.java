/*
 * Shows orders as groups in an expandable list. Each group shows an order's add time, book name
 * and value. Its children are that order's goods rows, looked up in attrOrder by the order's id,
 * followed by one extra bottom-bar child. Two child view types keep recycled goods rows apart from
 * bars. A tap on a bar reports its group position to the registered OnBottomClickListener.
 */
package com.dormezo.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dormezo.reader.bean.YbOderDetail;
import com.dormezo.reader.bean.YbOrder;
import com.dormezo.reader.yueshu.R;

import java.util.List;
import java.util.Map;

/**
 * 牛人订单
 *
 *
 */
public class YbExpandableAdapter extends BaseExpandableListAdapter {
	/**
	 * Used for inflating views and for the empty-group toast.
	 */
	Context context;
	/**
	 * Static, so it is shared by all instances and holds the group of whichever child was bound
	 * last.
	 */
	public static int parentpostion = 0;// 用于标记父节点
	private LayoutInflater layoutInflater;
	/**
	 * Maps an order id to its goods details; every id in gOrder needs an entry here.
	 */
	private Map<String, List<YbOderDetail>> attrOrder;
	private List<YbOrder> gOrder;

	public YbExpandableAdapter(Context contex, List<YbOrder> gorder,
			Map<String, List<YbOderDetail>> attrOrder) {

		this.attrOrder = attrOrder;
		this.gOrder = gorder;
		this.context = contex;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns the group's whole detail list whatever childPosition is.
		return attrOrder.get(gOrder.get(groupPosition).getOrderId());
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {
		// The last child of each group is type 1, the bottom bar; all others are type 0.
		return childPosition == getChildrenCount(groupPosition) - 1 ? 1 : 0;
	}

	@Override
	public int getChildTypeCount() {
		// Type 0 is a goods row and type 1 is the bottom bar.
		return 2;
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition,
			boolean isLastChild, View contentView, ViewGroup arg4) {
		int childType = getChildType(groupPosition, childPosition);
		View layout = null;
		// This field is static and is overwritten on every child bind. A bottom-bar click passes
		// the group it was bound for.
		parentpostion = groupPosition;

		// A goods row is inflated once; its fields are filled on every bind, so a recycled
		// contentView shows this child's goods.
		Holder holder;
		// With no view to reuse, a goods row is inflated and tagged with its Holder even when this
		// child is the bar. Only type 0 uses it.
		if (contentView == null) {
			layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout l = (LinearLayout) LayoutInflater.from(context)
					.inflate(R.layout.yb_shop_product_attr_layout, null);
			contentView = l;
			holder = new Holder();
			holder.name = (TextView) contentView
					.findViewById(R.id.shop_product_name);
			holder.price = (TextView) contentView
					.findViewById(R.id.shop_product_price);
			holder.unit = (TextView) contentView
					.findViewById(R.id.shop_product_attrunit);
			holder.num = (TextView) contentView
					.findViewById(R.id.shop_product_num);
			contentView.setTag(holder);
		} else {
			holder = (Holder) contentView.getTag();
		}

		// Only positions below the detail list's size reach here. For an order with 3 goods,
		// positions 0 to 2 are rows and 3 is the bar.
		if (childType == 0) {
			holder.name.setText(attrOrder.get(
					gOrder.get(groupPosition).getOrderId())
					.get(childPosition).getGoodsName());
			holder.price.setText(attrOrder.get(
					gOrder.get(groupPosition).getOrderId())
					.get(childPosition).getPrice()
					+ "");
			holder.unit.setText(attrOrder.get(
					gOrder.get(groupPosition).getOrderId())
					.get(childPosition).getUnit());
			holder.num.setText(attrOrder.get(
					gOrder.get(groupPosition).getOrderId())
					.get(childPosition).getNumber()
					+ "");
			layout = contentView;
		} else {
			// The bar is inflated on every call with the layoutInflater taken from the system
			// service. It is the extra child after the group's goods rows.
			layout = layoutInflater.inflate(R.layout.yb_order_bottom, null);
			View.OnClickListener clickListener = new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// With no listener registered, a bar tap does nothing.
					if (onBottomClickListener != null) {

						onBottomClickListener
								.onButtonClick(groupPosition);
					}
				}
			};

			// The listener is on the whole bar layout, not on a single button inside it.
			layout.setOnClickListener(clickListener);
		}
		return layout;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every order in gOrder must have an entry in attrOrder under its getOrderId(). Its goods
		// rows are followed by one bottom bar.
		return (attrOrder.get(gOrder.get(groupPosition).getOrderId()).size() + 1);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return gOrder.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return (gOrder.size());
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View contentView, ViewGroup arg3) {
		// A fresh group view is inflated on every call and contentView is never reused. This also
		// sets layoutInflater, which the bar branch in getChildView uses.
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout groupLayout = (LinearLayout) layoutInflater.inflate(
				R.layout.yb_shop_product_item_layout, null);
		TextView title = (TextView) groupLayout
				.findViewById(R.id.shop_product_name);
		title.setText(gOrder.get(groupPosition).getAddTime());
		TextView bookname = (TextView) groupLayout
				.findViewById(R.id.shop_productbook);
		bookname.setText(gOrder.get(groupPosition).getBookName());
		TextView price = (TextView) groupLayout
				.findViewById(R.id.shop_productprice);
		// Appending "" turns the order value into text.
		price.setText(gOrder.get(groupPosition).getOrderValue() + "");
		return groupLayout;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, reported as stable.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean isEmpty() {
		// Reports not empty even when gOrder has no orders.
		return false;
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		int count = this.getChildrenCount(groupPosition) - 1; // less the bottom bar
		// An order whose detail list is empty gets only the bar as a child, so count is 0 and the
		// toast is shown.
		if (count == 0) {
			Toast.makeText(context, "该组下没有数据!",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Receives the position of the group whose bar was tapped.
	 */
	public interface OnBottomClickListener {
		void onButtonClick(int parentpostion);
	}

	private OnBottomClickListener onBottomClickListener = null;

	public void setOnBottomClickListener(
			OnBottomClickListener mOnBottomClickListener) {
		onBottomClickListener = mOnBottomClickListener;
	}

	/**
	 * Caches the four text views of a goods row so a recycled row skips the findViewById lookups.
	 */
	static class Holder {
		TextView name;
		TextView price;
		TextView unit;
		TextView num;

	}
}
