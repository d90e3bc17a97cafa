/*
 * Backs an expandable list in which each group is an LeOrder and its children are that order's
 * detail lines from attrOrder, found by order id, followed by one footer row. Group rows show the
 * add time, book name and order value. Detail rows reuse recycled views through Holder, while
 * footer rows are inflated fresh on each call. A footer click passes its own group position to the
 * OnBottomClickListener, if one is set.
 */
package com.dormezo.reader.usercenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dormezo.reader.model.LeOderDetail;
import com.dormezo.reader.model.LeOrder;
import com.dormezo.reader.yueshu.R;

import java.util.List;
import java.util.Map;

public class ExpandableAdapter extends BaseExpandableListAdapter{

	
	/**
	 * The group position is the index into this list.
	 */
	private List<LeOrder> gOrder;
	/**
	 * getChild, getChildView and getChildrenCount all look up the group's details through its
	 * order id.
	 */
	private Map<String, List<LeOderDetail>> attrOrder;
	/**
	 * Set in getGroupView and when getChildView inflates a row. The footer branch uses it, so one
	 * of those calls must come first.
	 */
	private LayoutInflater layoutInflater;
	 	/**
	 	 * Holds the last group position passed to getChildView; a footer click reports its own group.
	 	 */
	 	public static int parentpostion;
	private Context context;
	private OnBottomClickListener onBottomClickListener = null;
	
	
	public ExpandableAdapter(Context context,List<LeOrder> gOrder,Map<String, List<LeOderDetail>> attrOrder)
	{
		this.attrOrder = attrOrder;
		this.gOrder = gOrder;
		this.context = context;
	}
	
	/**
	 * Returns the group's whole detail list; childPosition is not used.
	 */
	public Object getChild(int groupPosition, int childPosition) {
	    return attrOrder.get(gOrder.get(groupPosition).getOrderId());
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}
	
	@Override
	public int getChildType(int groupPosition, int childPosition) {
		// The last child of each group uses view type 1 (the order footer) and all others use type
		// 0. The footer is the extra child after the group's details.
		return (childPosition == getChildrenCount(groupPosition) - 1) ? 1 : 0;
	}

	@Override
	public int getChildTypeCount() {
		return 2;
	}
	public View getChildView(final int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent){
		
		// For example, with 2 details, positions 0 and 1 are filled from the detail list and
		// position 2 is the footer.
		int type = getChildType (groupPosition,childPosition);
			 this.parentpostion = groupPosition;
			Holder holder;
		
		// When a footer has no recycled view, a detail row is still built here and then replaced
		// in the footer branch.
		if(convertView == null)
		{
			layoutInflater = (LayoutInflater) context	
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
			LinearLayout attr_layout = (LinearLayout) LayoutInflater.from(context).inflate(
					R.layout.shop_product_attr_layout, null);
			convertView = attr_layout; 
			holder = new Holder();
			holder.name = (TextView) attr_layout.findViewById(R.id.shop_product_name);
			holder.price = (TextView) attr_layout.findViewById(R.id.shop_product_price);
			holder.unit = (TextView) attr_layout.findViewById(R.id.shop_product_attrunit);
			holder.num = (TextView) attr_layout.findViewById(R.id.shop_product_num);
			
			
			attr_layout.setTag(holder);
		}
		else
		{
			holder = (Holder) convertView.getTag();
		}
		if (type == 0) {
			// a recycled row is filled again with this child's detail
			holder.name.setText(attrOrder.get(gOrder.get(groupPosition).getOrderId()).get(childPosition).getGoodsName());
			holder.price.setText(attrOrder.get(gOrder.get(groupPosition).getOrderId()).get(childPosition).getPrice()+"");
			holder.unit.setText(attrOrder.get(gOrder.get(groupPosition).getOrderId()).get(childPosition).getUnit());
			holder.num.setText(attrOrder.get(gOrder.get(groupPosition).getOrderId()).get(childPosition).getNumber()+"");
		} else {
			// Ignores convertView and builds a new footer. The listener captures the final
			// groupPosition, so the click reports this group even after parentpostion changes.
			convertView = layoutInflater.inflate(R.layout.order_bottom, null);
			OnClickListener onClickListener = new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					if (onBottomClickListener != null) {
						
						onBottomClickListener.onButtonClick(groupPosition);
					}
					
				}
			};
			convertView.setOnClickListener(onClickListener);	
		}
		
		return convertView;
	}
	
	public int getChildrenCount(int groupPosition) {
		
	    // attrOrder.get returns null for an order id with no entry, and size() then throws. The
	    // details are followed by one footer.
	    return attrOrder.get(gOrder.get(groupPosition).getOrderId()).size() + 1;
	}
	
	public Object getGroup(int groupPosition) {
	    return gOrder.get(groupPosition);
	}
	
	public int getGroupCount() {
		return gOrder.size();
	}
	
	public long getGroupId(int groupPosition) {
	    return groupPosition;
	}
	
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		layoutInflater = (LayoutInflater) context	
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		// Inflates a new group row on every call and ignores convertView.
		LinearLayout groupLayout = (LinearLayout) layoutInflater.inflate(
				R.layout.shop_product_item_layout, null);
		
		
		TextView groupName = (TextView) groupLayout.findViewById(R.id.shop_product_name);
		groupName.setText(gOrder.get(groupPosition).getAddTime());
		
		TextView book_name = (TextView) groupLayout.findViewById(R.id.shop_productbook);
		book_name.setText((gOrder.get(groupPosition).getBookName()));
		
		TextView consumeNumber = (TextView) groupLayout.findViewById(R.id.shop_productprice);
		consumeNumber.setText(gOrder.get(groupPosition).getOrderValue()+"");
		

		
		return groupLayout;
	}

	/**
	 * Keeps the four TextViews of a detail row in the row's tag, so a recycled row does not look
	 * them up again.
	 */
	static class Holder{
		TextView name;
		TextView price;
		TextView unit;
		TextView num;
		
	}

	public boolean hasStableIds() {

		return true;
	}

	public boolean isChildSelectable(int arg0, int arg1) {

		return true;
	}
	
	public boolean isEmpty() {

		// Returns false even when there are no groups.
		return false;
	}
	@Override
	public void onGroupCollapsed(int groupPosition) {
		
	}

	
	
	
	@Override
	public void onGroupExpanded(int groupPosition) {
		int num = getChildrenCount(groupPosition) - 1; // less the footer
		  if(num==0){
		   Toast.makeText(context, "该组下没有数据!", Toast.LENGTH_LONG).show();  
		   
		  }
		
	}
	
	//接口定义
	public interface OnBottomClickListener {
		void onButtonClick(int groupPosition);

	}

	// 设置底部点击监听
	public void setOnBottomClickListener(
			OnBottomClickListener   mOnBottomClickListener) {
		// Passing null clears the listener; footer clicks are ignored while it is null.
		this.onBottomClickListener = mOnBottomClickListener;
	}
	
}
