/*
 * Binds a list of ReceiveGetListModel records to rows showing creation time as HH:mm, sender
 * address, station and courier, and tracks each row's checkbox state in a static map keyed by list
 * position. The constructor fills that map through initDate, getView reads it to set each
 * checkbox, and the checkbox click listener writes the new state back, so other code can read the
 * selections through getIsSelected. Because the map is static, every instance and any caller of
 * setIsSelected share one set of selections.
 */
package com.belroren.spacepar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroren.spacepar.R;
import com.belroren.spacepar.bean.ReceiveGetListModel;
import com.belroren.spacepar.util.SpaceparUtils;

import java.util.HashMap;
import java.util.List;

/** 
 *收发件列表的Adapter
 */
public class ManagerReceiveListAdapter extends BaseAdapter{
private Context mContext;
/** 收发件列表 */
private List<ReceiveGetListModel> mList;
/** 记录checkbox是否被选中 */
public static HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

/**
 * When true the selection column is hidden and station and courier are shown; when false the
 * checkbox column shows and those two texts are hidden.
 */
private boolean isVisibility = false; 
public List<Boolean> mChecked ;
	
	public ManagerReceiveListAdapter(Context pContext, List<ReceiveGetListModel> pList, boolean pIsVisibility){
		mContext = pContext;
		mList = pList;
		isVisibility = pIsVisibility;
		initDate();
	}
	
	/**
	 * Gives every position from 0 to size-1 an entry, keeping an existing true and setting
	 * everything else to false, so getView always finds a value to unbox; e.g. a map holding
	 * {1=true} with three items becomes {0=false, 1=true, 2=false}.
	 */
	public void initDate(){
		for (int i = 0; i < mList.size(); i++) {
			if(getIsSelected().get(i)==null || getIsSelected().get(i)!=true){
				getIsSelected().put(i, false);
			}
			
		}
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_manager_activity_receive_list, null);
			holder.time_text = (TextView) convertView.findViewById(R.id.time_text);
			holder.address_text = (TextView) convertView.findViewById(R.id.address_text);
			holder.name_text = (TextView) convertView.findViewById(R.id.name_text);
			holder.person_name_text = (TextView) convertView.findViewById(R.id.person_name_text);
			holder.select_checkbox = (CheckBox) convertView.findViewById(R.id.select_checkbox);
			holder.select_layout = (LinearLayout) convertView.findViewById(R.id.select_layout);
			
			holder.select_checkbox.setTag(position);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
	
		ReceiveGetListModel model = mList.get(position);
		if(model != null){
			String hourTime = SpaceparUtils.getStrTime(String.valueOf(model.getCreatetime()), "HH:mm");
			holder.time_text.setText(hourTime);
			holder.address_text.setText(model.getFrom_addr());
			holder.name_text.setText(model.getStation());
			holder.person_name_text.setText("快递员：" + model.getStaff());
		
			if(isVisibility){
				holder.select_layout.setVisibility(View.GONE);
				holder.name_text.setVisibility(View.VISIBLE);
				holder.person_name_text.setVisibility(View.VISIBLE);
			}else{
				holder.select_layout.setVisibility(View.VISIBLE);
				holder.name_text.setVisibility(View.GONE);
				holder.person_name_text.setVisibility(View.GONE);
			}
			 
			if(getIsSelected()!=null){
				// Reapplied on every bind so a recycled row shows this position's choice rather
				// than the one from the row it last displayed.
				holder.select_checkbox.setChecked(getIsSelected().get(position));
			}
		}
		 
		// The listener is replaced on each bind so the captured position matches the row this
		// recycled view now shows.
		holder.select_checkbox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getIsSelected().put(position, holder.select_checkbox.isChecked());
			}
		});
		
		return convertView;
	}

public static HashMap<Integer, Boolean> getIsSelected() {
	return isSelected;
}

public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
	ManagerReceiveListAdapter.isSelected = isSelected;
}


	/**
	 * Caches the row's child views; it is stored as the row view's tag when the row is inflated.
	 */
	public static class ViewHolder{
		TextView time_text;
		TextView address_text;
		TextView name_text;
		TextView person_name_text;
		LinearLayout select_layout;
		public CheckBox select_checkbox;
	}
}
