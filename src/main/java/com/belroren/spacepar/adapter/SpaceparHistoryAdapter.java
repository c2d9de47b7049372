/*
 * Shows a numbered history list of routes, each row with its from and to cities, a start date and
 * an order count taken from SpaceparPersonHistoryModel items. Rows reuse a ViewHolder kept in the
 * view's tag.
 */
package com.belroren.spacepar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belroren.spacepar.R;
import com.belroren.spacepar.bean.SpaceparPersonHistoryModel;
import com.belroren.spacepar.util.SpaceparUtils;

import java.util.List;

public class SpaceparHistoryAdapter extends BaseAdapter {
	private Context mContext;
	private List<SpaceparPersonHistoryModel> mList;

	public SpaceparHistoryAdapter(Context context,List<SpaceparPersonHistoryModel> list){
		this.mContext=context;
		this.mList=list;		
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
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Views are inflated and looked up once; recycled rows take the holder from the tag.
		if(convertView==null){
			holder=new ViewHolder();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.item_spacepar_person_history, null);
			holder.count_text=(TextView)convertView.findViewById(R.id.count_text);
			holder.from_city_text=(TextView)convertView.findViewById(R.id.from_city_text);
			holder.to_city_text=(TextView)convertView.findViewById(R.id.to_city_text);
			holder.date_text=(TextView)convertView.findViewById(R.id.date_text);
			holder.order_count_text=(TextView)convertView.findViewById(R.id.order_count_text);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		SpaceparPersonHistoryModel model=mList.get(position);
		// With a null model nothing is set, so a recycled row keeps the values from its earlier
		// bind.
		if(model!=null){
			// Numbering starts at 1: the sum is taken before the string is appended, so position 4
			// shows "5", not "41".
			holder.count_text.setText(position+1+"");
			holder.from_city_text.setText(model.getFrom_city());
			holder.to_city_text.setText(model.getTo_city());
			// Begintime is passed to the shared time formatter as text with the pattern
			// yyyy.MM.dd.
			long beginTimeLong=model.getBegintime();
			String beginTime=SpaceparUtils.getStrTime(String.valueOf(beginTimeLong), "yyyy.MM.dd");
			holder.date_text.setText(beginTime);
			// The count is turned into text by appending an empty string, so it is not read as a
			// resource id.
			holder.order_count_text.setText(model.getCount()+"");
		}
		return convertView;
	}

	class ViewHolder{
		TextView count_text,from_city_text,to_city_text,date_text,order_count_text;
	}
}
