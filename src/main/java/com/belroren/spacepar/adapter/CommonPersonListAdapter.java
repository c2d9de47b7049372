/*
 * Lists saved contacts from CommonPersonModel entries, one row each with contact name, mobile
 * number and a one-line address. Rows are inflated only when none is offered for reuse, and their
 * three text views are cached in a ViewHolder stored as the view tag.
 */
package com.belroren.spacepar.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belroren.spacepar.R;
import com.belroren.spacepar.bean.CommonPersonModel;

import java.util.List;

public class CommonPersonListAdapter extends BaseAdapter {

	private Context context;
	private List<CommonPersonModel> mlist;

	public CommonPersonListAdapter(Context context,
			List<CommonPersonModel> mlist) {
		this.context = context;
		this.mlist = mlist;
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The lint warning for inflating with a null root is suppressed; with no parent, the row
	 * layout's root layout params are not applied at inflate time.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_common_person_list, null);
			holder.user_name_text = (TextView) convertView
					.findViewById(R.id.user_name_text);
			holder.user_telephone_text = (TextView) convertView
					.findViewById(R.id.user_telephone_text);
			holder.user_address_text = (TextView) convertView
					.findViewById(R.id.user_address_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		CommonPersonModel model = mlist.get(position);	
		holder.user_name_text.setText(model.getContacter());
		System.out.println("model.getMobile()="+model.getMobile());
		// Prefixing an empty string turns the mobile value into text whatever its type, which
		// keeps setText off its resource-id overload.
		holder.user_telephone_text.setText(""+model.getMobile());
		// City, region and label are joined with no separator between them.
		holder.user_address_text.setText(model.getCity() + model.getRegion() + model.getLabel());
		
		return convertView;
	}

	class ViewHolder {
		TextView user_name_text;
		TextView user_telephone_text;
		TextView user_address_text;
	}

	public static void main(String[] args) {

	}

}
