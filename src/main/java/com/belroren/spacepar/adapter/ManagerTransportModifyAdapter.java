/*
 * Shows transport orders grouped under category headers in one list, using two row types: header
 * rows with a text label and order rows laid out like the plain transport list. Positions are flat
 * across all categories: getCount sums each Category's item count, while getItem and
 * getItemViewType walk the categories to map a flat position to a category and an index inside it,
 * where index 0 is the header. getView picks the layout from that type, and isEnabled turns clicks
 * off for headers. Order rows hand their send button to a caller-supplied listener, with the
 * courier id and position attached as keyed tags.
 */
package com.belroren.spacepar.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.belroren.spacepar.R;
import com.belroren.spacepar.activity.ManagerOrderDetailAty;
import com.belroren.spacepar.bean.Category;
import com.belroren.spacepar.bean.TransportOrderListModel;
import com.belroren.spacepar.util.SpaceparUtils;
import com.belroren.spacepar.util.TextViewFormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 *订单列表的适配器
 */
public class ManagerTransportModifyAdapter extends BaseAdapter{
	private Context mContext;
	private List<TransportOrderListModel> mList;
	/** 0：未处理的运送订单；1:已处理的运送订单 */
	private String tag = "0";
	private View.OnClickListener buttonListener ;

	private ArrayList<Category> mListData ;
	private int count = 0;

    /**
     * Row type ids returned by getItemViewType; the list view requires them to stay within 0 to
     * getViewTypeCount()-1.
     */
    private static final int TYPE_CATEGORY_ITEM = 0;
    private static final int TYPE_ITEM = 1;

    // 条目类型的总数为2（getViewTypeCount）
    @Override
    public int getViewTypeCount() {
        // Two types, so the list view hands a recycled header view back only for headers and an
        // order view only for orders, which keeps the ViewHolder cast in getView valid.
        return 2;
    }

    public ManagerTransportModifyAdapter(Context pContext, List<TransportOrderListModel> pList,
			String pTag, View.OnClickListener pListener, ArrayList<Category> pData){
		mContext = pContext;
		mList = pList;
		tag = pTag;
		buttonListener = pListener;

		mListData = pData;
	}

	@Override
	public int getCount() {
		// Header rows are counted as items of their category, so categories of sizes 3 and 2 give
		// 5 flat positions.
		int count = 0;
		if (mListData != null) {
			for (Category category : mListData) {
				count+=category.getItemCount();
			}
			return count;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		if (mListData == null || position < 0 || position > getCount()) {
			return null;
		}
		// Walks the categories subtracting each size: with sizes 3 and 2, position 4 is past the
		// first (4 is not below 3), so the start moves to 3 and item 1 of the second category is
		// returned.
		int categroyFirstIndex = 0;

		for (Category category : mListData) {
			int size = category.getItemCount();
			int categoryIndex = position - categroyFirstIndex;
			if (categoryIndex < size) {
				return category.getItem(categoryIndex);
			}
			categroyFirstIndex += size;
		}

		return null;
	}

	@Override
	public int getItemViewType(int position) {
		if (mListData == null || position < 0 || position > getCount()) {
			return TYPE_ITEM;
		}
		// A position is a header when it equals the start index of some category; with sizes 3 and
		// 2, positions 0 and 3 are headers and 1, 2 and 4 are orders.
		int categroyFirstIndex = 0;

		for (Category category : mListData) {
	        int size = category.getItemCount();
	        int categoryIndex = position - categroyFirstIndex;
	        if(categoryIndex == 0){
	        	return TYPE_CATEGORY_ITEM;
	        }
	        categroyFirstIndex += size;
		}
		return TYPE_ITEM;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
	    int type = getItemViewType(position);
	    switch (type) {
	        case TYPE_CATEGORY_ITEM:
	            if (convertView == null) {
	                convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_item_header, null);
	            }

	            TextView textView = (TextView) convertView.findViewById(R.id.header);
	            // For a header, the item at that position is cast to String and shown as the
	            // header text.
	            String itemValue = (String) getItem(position);
	            textView.setText(itemValue);
	            break;

	        case TYPE_ITEM:
	    		ViewHolder holder;
	    		if(convertView == null){
	    			holder = new ViewHolder();
	    			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_manager_activity_transport_list, null);
	    			holder.send_city_text = (TextView) convertView.findViewById(R.id.send_city_text);
	    			holder.to_city_text = (TextView) convertView.findViewById(R.id.to_city_text);
	    			holder.order_code_text = (TextView) convertView.findViewById(R.id.order_code_text);
	    			holder.order_status_text = (TextView) convertView.findViewById(R.id.order_status_text);
	    			holder.order_aging_text = (TextView) convertView.findViewById(R.id.order_aging_text);
	    			holder.accepttime_text = (TextView) convertView.findViewById(R.id.accepttime_text);
	    			holder.arrivetime_text = (TextView) convertView.findViewById(R.id.arrivetime_text);
	    			holder.send_button = (Button) convertView.findViewById(R.id.send_button);

	    			convertView.setTag(holder);
	    		}else{
	    			holder = (ViewHolder) convertView.getTag();
	    		}

	    		// The model comes from the category lookup, not mList, because the flat position
	    		// also counts the header rows before it.
	    		final TransportOrderListModel model = (TransportOrderListModel) getItem(position);
	    		if (model != null){
	    			holder.send_city_text.setText(model.getFrom_city());
	    			holder.to_city_text.setText(model.getTo_city());
	    			holder.order_code_text.setText(TextViewFormatUtils.formatString(model.getCourierid() + ""));

	    			int status = model.getStatus();
	    			// With tag "0", only status 2 rows get the accepted text, blue color and icon;
	    			// with tag "1", status 5 rows get the in-transit styling and every row's
	    			// button reads 确认派送.
	    			if(tag.equals("0")){
	    				if(status == 2){
	    					holder.order_status_text.setText("已受理");
	    					holder.send_button.setText("确认寄送");
	    					holder.order_status_text.setTextColor(mContext.getResources().getColor(R.color.blue_color));
	    					Drawable drawable = getLeftOrderStatusIcon(R.drawable.order_list_icon_2);
	    					holder.order_status_text.setCompoundDrawables(drawable, null, null, null);
	    				}
	    			}else if(tag.equals("1")){
	    				if(status == 5){
	    					holder.order_status_text.setText("运送中");
	    					holder.order_status_text.setTextColor(mContext.getResources().getColor(R.color.green_color));
	    					Drawable drawable = getLeftOrderStatusIcon(R.drawable.order_list_icon_5);
	    					holder.order_status_text.setCompoundDrawables(drawable, null, null, null);
	    				}
	    				holder.send_button.setText("确认派送");
	    			}
	    			holder.order_aging_text.setText(model.getAging() + "小时");

	    			long acceptime = model.getAccepttime();
	    			String hourTime = SpaceparUtils.getStrTime(String.valueOf(acceptime), "HH:mm");
	    			String monthDay = SpaceparUtils.getStrTime(String.valueOf(acceptime), "MM月dd日");
	    			holder.accepttime_text.setText(monthDay + "   " + hourTime);

	    			long Arrivetime = model.getArrivetime();
	    			String arriveTime = SpaceparUtils.getStrTime(String.valueOf(Arrivetime), "HH:mm");
	    			String arriveMonthDay = SpaceparUtils.getStrTime(String.valueOf(Arrivetime), "MM月dd日");
	    			holder.arrivetime_text.setText(arriveMonthDay + "   " + arriveTime);

	    			// Two keyed tags carry the courier id and the flat position, so the shared
	    			// buttonListener can read both from the clicked button.
	    			holder.send_button.setTag(R.id.orderListCategory, model.getCourierid() + "");
	    			holder.send_button.setTag(R.id.orderListItem, position);
	    			holder.send_button.setOnClickListener(buttonListener);

	    			System.out.println("时间：" + acceptime + "  时间2：" + Arrivetime);
	    		}

	    			// Set again on each bind because it captures this row's model; it opens
	    			// ManagerOrderDetailAty with the model id as the "OrderID" string extra.
	    			convertView.setOnClickListener(new View.OnClickListener() {

	    				@Override
	    				public void onClick(View arg0) {
	    					Intent intent = new Intent();
	    					intent.putExtra("OrderID", model.getId() + "");

	    					intent.setClass(mContext, ManagerOrderDetailAty.class);
	    					mContext.startActivity(intent);
	    				}
	    			});
	            break;
	        }
		return convertView;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Together with areAllItemsEnabled returning false, this makes the list view treat header
		// rows as neither clickable nor selectable.
		if (getItemViewType(position) == TYPE_CATEGORY_ITEM) {
			return false;
		}
		return true;
	}

	/** 
	 * 给TextView的区域加载图片
	 *@param id 图片的id
	 */
	private Drawable getLeftOrderStatusIcon(int id){
		// setCompoundDrawables needs the drawable to have bounds, so they are set from the
		// drawable's minimum size.
		Drawable drawable = mContext.getResources().getDrawable(id);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

		return drawable;
	}

 /**
  * Holds an order row's child views and is kept as the row view's tag; header rows use no holder.
  */
 class ViewHolder{
		TextView send_city_text;
		TextView to_city_text;
		TextView order_code_text;
		TextView order_status_text;
		TextView order_aging_text;
		TextView accepttime_text;
		TextView arrivetime_text;
		Button send_button;
	}

}
