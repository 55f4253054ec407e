/*
 * ArrayAdapter that shows each try-on record as goods name, style number and try count, reusing
 * the recycled row view when one is given.
 */
package com.talrovik.shiyi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talrovik.shiyi.db.bean.BusTryCloth;

import java.util.List;

public class TryClothAdapter extends ArrayAdapter<BusTryCloth> {

	public TryClothAdapter(Context context, List<BusTryCloth> objects) {
		// The resource id is -1 because getView inflates its own layout, so the base class never
		// uses it.
		super(context, -1, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// Inflated with the application context and no parent. The row views are looked up
			// again on every call.
			view = LayoutInflater.from(CuApp.me).inflate(R.layout.try_cloth_list_item, null);
		}

		TextView name_tv = (TextView) view.findViewById(R.id.tv_goods_name);
		TextView style_tv = (TextView) view.findViewById(R.id.tv_goods_style);
		TextView count_tv = (TextView) view.findViewById(R.id.tv_count);

		BusTryCloth item = getItem(position);
		name_tv.setText(item.getGoodsName());
		style_tv.setText("款号："+item.getGoodsStyle());
		count_tv.setText("数量："+String.valueOf(item.getTryNum()));

		return view;
	}
}
