/*
 * Lists friend search results, one row per contact with a display name and nube number, and opens
 * ContactDetail when a row is tapped. The adapter holds the list it is given, so new results go
 * through setContactList, which also refreshes the view.
 */
package com.valmezo.netphone.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valmezo.netphone.bean.ContactFriendPo;
import com.valmezo.netphone.ui.activity.NubeContacts.ContactDetail;
import com.valmezo.netphoneip.R;

import java.util.List;

/**
 * 查找好友结果列表：名称与视讯号，点击打开联系人详情
 */
public class SearchContactListAdapter extends BaseAdapter {

	private final Context context;
	/**
	 * Must not be null, because getCount calls size() on it.
	 */
	private List<ContactFriendPo> contactList;

	public SearchContactListAdapter(Context context, List<ContactFriendPo> contactList) {
		this.context = context;
		this.contactList = contactList;
	}

	public void setContactList(List<ContactFriendPo> contactList) {
		this.contactList = contactList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return contactList.size();
	}

	@Override
	public Object getItem(int position) {
		return contactList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.search_contact_item, parent, false);
		}
		// The name falls back from nickname to name to nube number. For example, an empty nickname
		// and empty name show the nube number.
		final ContactFriendPo info = contactList.get(position);
		String name = info.getNickname();
		if (TextUtils.isEmpty(name)) {
			name = info.getName();
		}
		if (TextUtils.isEmpty(name)) {
			name = info.getNubeNumber();
		}
		((TextView) convertView.findViewById(R.id.search_contact_name)).setText(name);
		((TextView) convertView.findViewById(R.id.search_contact_number)).setText(info.getNubeNumber());
		// A new listener on each bind captures this row's contact, so a recycled row opens the
		// right one.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No FLAG_ACTIVITY_NEW_TASK is added, so the adapter expects an Activity context.
				Intent intent = new Intent(context, ContactDetail.class);
				intent.putExtra(ContactDetail.NUBE_NUMBER, info.getNubeNumber());
				// This putExtra overload compiles only because ContactFriendPo is Serializable or
				// Parcelable.
				intent.putExtra(ContactDetail.FRIEND_INFO, info);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
