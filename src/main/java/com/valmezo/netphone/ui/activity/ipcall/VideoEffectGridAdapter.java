/*
 * Grid adapter that pairs each title with the icon resource at the same index, inflating
 * video_effect_item cells and reusing recycled views.
 */
package com.valmezo.netphone.ui.activity.ipcall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmezo.netphoneip.R;

public class VideoEffectGridAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	private String[] titles = null;
	private int[] icons = null;
	
	public VideoEffectGridAdapter(Context context) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setItems(String[] titles, int[] icons) {
		this.titles = titles;
		this.icons = icons;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// Zero unless both arrays are set and equal in length, so getView never indexes past
		// either; e.g. 3 titles with 4 icons gives an empty grid.
		return (icons == null || titles == null || icons.length != titles.length) ? 0 : icons.length;
	}

	@Override
	public Object getItem(int position) {
		// Item and id are both just the position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated only when no recycled view is given; either way the cell is rebound below.
			convertView = mInflater.inflate(R.layout.video_effect_item, null);
		}
		ImageView icon = (ImageView) convertView.findViewById(R.id.grid_item_icon);
		TextView title = (TextView) convertView.findViewById(R.id.grid_item_txt);
		icon.setImageResource(icons[position]);
		title.setText(titles[position]);
		return convertView;
	}
	
}
