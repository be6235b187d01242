/*
 * Backs a grid of four attachment choices. TYPES and NAMES are parallel arrays, so NAMES[i] is the
 * label for TYPES[i]. Tapping a cell hands its type constant to the listener set with
 * setComentNoticeListener1.
 */
package com.valmezo.netphone.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valmezo.netphone.component.NoticeCommentMenu;
import com.valmezo.netphoneip.R;

/**
 * 消息附件菜单: picture, video, voice and card; a click reports the item's type.
 */
public class NoticeGridViewAdapter extends BaseAdapter {

	public interface ComentNoticeListener1 {
		void sendType(int type);
	}

	/**
	 * Keep both arrays the same length and order. getCount uses TYPES.length, so a TYPES entry
	 * without a matching NAMES entry would throw in getView.
	 */
	private static final int[] TYPES = { NoticeCommentMenu.MSG_TYPE_PIC, NoticeCommentMenu.MSG_TYPE_VIDEO,
			NoticeCommentMenu.MSG_TYPE_AUDIO, NoticeCommentMenu.MSG_TYPE_VCARD };
	private static final int[] NAMES = { R.string.notice_grid_pic, R.string.notice_grid_video,
			R.string.notice_grid_audio, R.string.notice_grid_vcard };

	private final Activity activity;
	private ComentNoticeListener1 listener;

	public NoticeGridViewAdapter(Activity activity) {
		this.activity = activity;
	}

	public void setComentNoticeListener1(ComentNoticeListener1 listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return TYPES.length;
	}

	@Override
	public Object getItem(int position) {
		return TYPES[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The recycled view is reused when present. The cast assumes the root of notice_grid_item
		// is a TextView.
		TextView item = (TextView) convertView;
		if (item == null) {
			item = (TextView) LayoutInflater.from(activity).inflate(R.layout.notice_grid_item, parent, false);
		}
		item.setText(NAMES[position]);
		// The listener is replaced on every bind, so a recycled cell reports its new position. The
		// field listener is read at click time, so a listener set after binding still gets the
		// click.
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.sendType(TYPES[position]);
				}
			}
		});
		return item;
	}
}
