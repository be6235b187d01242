/*
 * Runs a one-to-one chat with the number passed in the intent. The list is built from the provider
 * on create and rebuilt on every change under the notice URI, so a sent notice shows up once it is
 * stored. Each send path (typed text, recorded audio, own vCard, camera or picked picture and
 * video) ends in sendNotice, which stores a notice and queues its uuid with the FileTaskManager. A
 * camera capture is written to cameraFilePath, which is saved and restored across recreation and
 * read back in onActivityResult by request code. Pause, stop and destroy are passed on to the
 * comment menu, and the observer is dropped in onDestroy.
 */
package com.valmezo.netphone.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.component.NoticeCommentMenu;
import com.valmezo.netphone.constant.ProviderConstant;
import com.valmezo.netphone.dao.NoticesDao;
import com.valmezo.netphone.filetask.FileTaskManager;
import com.valmezo.netphone.preference.DaoPreference.PrefType;
import com.valmezo.netphone.utils.LogUtil;
import com.valmezo.netphone.utils.VCardUtil;
import com.valmezo.netphoneip.R;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

/**
 * 聊天页面: the conversation with one nube number, its notices oldest first, and
 * NoticeCommentMenu as the input bar. Every send is stored as a notice and handed to the
 * FileTaskManager, which uploads its file and sends it by IM.
 */
public class ChatActivity extends Activity implements NoticeCommentMenu.SendCallbackInterface {

	/**
	 * Intent extras read in onCreate; the frame and conversation types are only logged, while the
	 * nubes extra is the peer number used as the thread's recipientIds and as the notice
	 * recipient.
	 */
	public static final String KEY_NOTICE_FRAME_TYPE = "key_notice_frame_type";
	public static final String KEY_CONVERSATION_TYPE = "key_conversation_type";
	public static final String KEY_CONVERSATION_NUBES = "key_conversation_nubes";
	public static final String KEY_CONVERSATION_SHORTNAME = "key_conversation_shortname";

	/**
	 * Request codes that onActivityResult switches on: the camera ones send the file at
	 * cameraFilePath, and the album ones copy the returned Uri first.
	 */
	private static final int REQUEST_PIC_CAMERA = 1;
	private static final int REQUEST_PIC_ALBUM = 2;
	private static final int REQUEST_VIDEO_CAMERA = 3;
	private static final int REQUEST_VIDEO_ALBUM = 4;
	private static final String KEY_CAMERA_FILE_PATH = "camera_file_path";

	private String nubeNumber;
	private String shortName;
	/**
	 * Own number, compared with each notice's sender to label the line; "" when no login number is
	 * stored.
	 */
	private String selfNubeNumber;
	private NoticesDao noticeDao;
	private NoticeCommentMenu commentMenu;
	/**
	 * Holds the finished display lines, one per notice; loadNotices clears and refills it.
	 */
	private ArrayAdapter<String> noticeAdapter;
	/** 拍照/录像的输出文件 */
	private String cameraFilePath;

	/**
	 * The Handler is made on the thread that builds the activity, the main thread, so onChange
	 * runs there and may touch the adapter. Any change, this screen's own sends included, reloads
	 * the whole list.
	 */
	private final ContentObserver noticeObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			loadNotices();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_activity);
		Intent intent = getIntent();
		LogUtil.d("frameType:" + intent.getIntExtra(KEY_NOTICE_FRAME_TYPE, 0) + " conversationType:"
				+ intent.getIntExtra(KEY_CONVERSATION_TYPE, NoticesDao.THREAD_TYPE_SINGLE));
		nubeNumber = intent.getStringExtra(KEY_CONVERSATION_NUBES);
		shortName = intent.getStringExtra(KEY_CONVERSATION_SHORTNAME);
		// With no short name the number itself is used for the title and for the peer's lines.
		if (TextUtils.isEmpty(shortName)) {
			shortName = nubeNumber;
		}
		((TextView) findViewById(R.id.chat_title)).setText(shortName);
		selfNubeNumber = NetPhoneApplication.getPreference().getKeyValue(PrefType.LOGIN_NUBENUMBER, "");
		noticeDao = new NoticesDao(this);
		// 拍照/录像时页面可能被系统销毁重建，输出文件随保存的状态恢复
		if (savedInstanceState != null) {
			cameraFilePath = savedInstanceState.getString(KEY_CAMERA_FILE_PATH);
		}

		noticeAdapter = new ArrayAdapter<String>(this, R.layout.chat_notice_item);
		((ListView) findViewById(R.id.chat_notice_list)).setAdapter(noticeAdapter);
		commentMenu = new NoticeCommentMenu(this, this);
		// The record panel's touches go to the menu in window coordinates, as it measures the
		// record button there.
		findViewById(R.id.notice_record).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Example: a panel at window position (0, 1500) and a touch at (40, 20) inside it
				// gives (40, 1520). The copy from obtain leaves the original event unchanged and
				// is recycled once the menu has seen it.
				int[] location = new int[2];
				v.getLocationInWindow(location);
				MotionEvent windowEvent = MotionEvent.obtain(event);
				windowEvent.setLocation(event.getX() + location[0], event.getY() + location[1]);
				boolean handled = commentMenu.handleRecordLayoutTouchEvent(windowEvent);
				windowEvent.recycle();
				return handled;
			}
		});
		// Passing true also reports changes on URIs below the notice URI.
		getContentResolver().registerContentObserver(ProviderConstant.NETPHONE_NOTICE_URI, true, noticeObserver);
		loadNotices();
	}

	/**
	 * 加载会话消息
	 */
	private void loadNotices() {
		// Clearing first keeps a reload from doubling rows. The thread is the first row whose
		// recipientIds equals the peer number; with no such thread, as before the first send, the
		// list stays empty.
		noticeAdapter.clear();
		String threadsId = null;
		Cursor thread = getContentResolver().query(ProviderConstant.NETPHONE_THREADS_URI, new String[] { "id" },
				"recipientIds=?", new String[] { nubeNumber }, null);
		if (thread != null) {
			if (thread.moveToFirst()) {
				threadsId = thread.getString(0);
			}
			thread.close();
		}
		if (threadsId == null) {
			return;
		}
		Cursor cursor = getContentResolver().query(
				Uri.withAppendedPath(ProviderConstant.NETPHONE_URI, "QUERY_ALL_NOTICES/" + threadsId), null, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				noticeAdapter.add(noticeText(cursor));
			}
			cursor.close();
		}
	}

	/**
	 * Builds one line as "name: text". Picture, video and vCard notices show a fixed label, audio
	 * shows its label with the duration from the extInfo JSON, and any other type shows the body.
	 * Example: a failed audio notice from the peer with extInfo {"duration":5} becomes shortName,
	 * ": ", the audio label with 5, a space and the fail label.
	 */
	private String noticeText(Cursor cursor) {
		String body = cursor.getString(cursor.getColumnIndexOrThrow("body"));
		String text;
		switch (cursor.getInt(cursor.getColumnIndexOrThrow("type"))) {
			case FileTaskManager.NOTICE_TYPE_PIC:
				text = getString(R.string.chat_notice_pic);
				break;
			case FileTaskManager.NOTICE_TYPE_VIDEO:
				text = getString(R.string.chat_notice_video);
				break;
			case FileTaskManager.NOTICE_TYPE_VCARD:
				text = getString(R.string.chat_notice_vcard);
				break;
			case FileTaskManager.NOTICE_TYPE_AUDIO:
				String duration = "";
				try {
					// A null or non-JSON extInfo lands in the catch, so the label is built with an
					// empty duration.
					duration = new JSONObject(cursor.getString(cursor.getColumnIndexOrThrow("extInfo"))).optString("duration");
				} catch (Exception e) {
					LogUtil.e("audio duration", e);
				}
				text = getString(R.string.chat_notice_audio, duration);
				break;
			default:
				text = body;
				break;
		}
		String sender = cursor.getString(cursor.getColumnIndexOrThrow("sender"));
		// A null sender does not equal the own number, so such a line gets the peer's name.
		String name = selfNubeNumber.equals(sender) ? getString(R.string.chat_me) : shortName;
		if (cursor.getInt(cursor.getColumnIndexOrThrow("status")) == FileTaskManager.SEND_STATUS_FAIL) {
			text = text + " " + getString(R.string.chat_send_fail);
		}
		return name + ": " + text;
	}

	/**
	 * 保存并发送消息
	 */
	private boolean sendNotice(int type, String filePath, String txt, String extInfo) {
		// Stores the notice first; a null uuid means nothing was stored, so nothing is queued and
		// false is returned. Text notices pass no file list, and every other type passes its one
		// path. Only onSendTxtMsg hands this result back to the menu.
		String uuid = noticeDao.createSendFileNotice(selfNubeNumber, nubeNumber,
				filePath == null ? null : Collections.singletonList(filePath), shortName, type, txt, null, extInfo);
		if (uuid == null) {
			return false;
		}
		NetPhoneApplication.getFileTaskManager().addTask(uuid, null);
		return true;
	}

	@Override
	public boolean onSendTxtMsg(String content) {
		return sendNotice(FileTaskManager.NOTICE_TYPE_TXT, null, content, null);
	}

	@Override
	public boolean doPreSendCheck() {
		return true;
	}

	@Override
	public void onSelectGroupMemeber() {
		LogUtil.d("单聊，无群成员可选");
	}

	@Override
	public void onSendPicFromNative() {
		// ACTION_GET_CONTENT lets any picker return a content Uri, which sendAlbumFile copies
		// before sending.
		startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PIC_ALBUM);
	}

	@Override
	public void onSendPicFromCamera() {
		startCamera(MediaStore.ACTION_IMAGE_CAPTURE, Environment.DIRECTORY_PICTURES, ".jpg", REQUEST_PIC_CAMERA);
	}

	@Override
	public void onSendVideoFromNative() {
		startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("video/*"), REQUEST_VIDEO_ALBUM);
	}

	@Override
	public void onSendVideoFromCamera() {
		startCamera(MediaStore.ACTION_VIDEO_CAPTURE, Environment.DIRECTORY_MOVIES, ".mp4", REQUEST_VIDEO_CAMERA);
	}

	/** the camera app writes to a file of ours, in the app's external dir it can reach */
	private void startCamera(String action, String dirType, String ext, int requestCode) {
		// The output name is the current millisecond time plus ext. cameraFilePath is set before
		// the camera starts because the result only reports success, and the file is found again
		// through this field.
		File dir = getExternalFilesDir(dirType);
		dir.mkdirs();
		cameraFilePath = new File(dir, System.currentTimeMillis() + ext).getAbsolutePath();
		Intent intent = new Intent(action);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraFilePath)));
		startActivityForResult(intent, requestCode);
	}

	@Override
	public void onSendAudio(String filepath, int filelength) {
		String extInfo = null;
		try {
			// The duration is stored as {"duration": filelength}, which noticeText reads back; if
			// the JSON cannot be built, extInfo stays null and the audio is still sent.
			extInfo = new JSONObject().put("duration", filelength).toString();
		} catch (Exception e) {
			LogUtil.e("onSendAudio", e);
		}
		sendNotice(FileTaskManager.NOTICE_TYPE_AUDIO, filepath, "", extInfo);
	}

	@Override
	public void onSendVcard() {
		// The card is made from the own nickname, own number and login uuid, each "" when not
		// stored; a null path sends nothing.
		String path = VCardUtil.customCreateVCF(this,
				NetPhoneApplication.getPreference().getKeyValue(PrefType.USER_NICKNAME, ""), selfNubeNumber,
				NetPhoneApplication.getPreference().getKeyValue(PrefType.LOGIN_USER_UUID, ""));
		if (path != null) {
			sendNotice(FileTaskManager.NOTICE_TYPE_VCARD, path, "", null);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CAMERA_FILE_PATH, cameraFilePath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed pick sends nothing; cameraFilePath keeps its value until the next
		// capture overwrites it.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
			case REQUEST_PIC_CAMERA:
				// The camera's returned data is not read; the picture or video is the file that
				// was given as EXTRA_OUTPUT.
				sendNotice(FileTaskManager.NOTICE_TYPE_PIC, cameraFilePath, "", null);
				break;
			case REQUEST_VIDEO_CAMERA:
				sendNotice(FileTaskManager.NOTICE_TYPE_VIDEO, cameraFilePath, "", null);
				break;
			case REQUEST_PIC_ALBUM:
				sendAlbumFile(FileTaskManager.NOTICE_TYPE_PIC, data, ".jpg");
				break;
			case REQUEST_VIDEO_ALBUM:
				sendAlbumFile(FileTaskManager.NOTICE_TYPE_VIDEO, data, ".mp4");
				break;
			default:
				break;
		}
	}

	/** the picked item is copied to a file of ours, which is sent */
	private void sendAlbumFile(int type, Intent data, String ext) {
		// Copying into files/album gives the notice a plain file path whatever provider the item
		// came from. The name is the millisecond time plus the ext of the request, not of the
		// picked item. On a read or write error the failure is logged and nothing is sent.
		if (data == null || data.getData() == null) {
			return;
		}
		File dir = new File(getFilesDir(), "album");
		dir.mkdirs();
		File file = new File(dir, System.currentTimeMillis() + ext);
		try {
			InputStream in = getContentResolver().openInputStream(data.getData());
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			out.close();
		} catch (Exception e) {
			LogUtil.e("读取相册文件失败", e);
			return;
		}
		sendNotice(type, file.getAbsolutePath(), "", null);
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open input panel and leaves the screen only when no panel is open.
		if (commentMenu.isPanelVisible()) {
			commentMenu.setHide();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		commentMenu.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		commentMenu.onStop();
	}

	@Override
	protected void onDestroy() {
		// The observer is removed before teardown so that no reload runs against a destroyed
		// screen.
		getContentResolver().unregisterContentObserver(noticeObserver);
		commentMenu.onDestroy();
		super.onDestroy();
	}
}
