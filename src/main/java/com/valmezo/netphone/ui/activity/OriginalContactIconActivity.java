/*
 * Shows a contact's head image full screen: the default head for the given sex appears at once,
 * and when a URL is passed the image is downloaded on the shared thread pool and replaces it. A
 * download or decode failure is logged and leaves the default in place; tapping the image closes
 * the screen.
 */
package com.valmezo.netphone.ui.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.valmezo.netphone.commom.NetPhoneAsyncTask;
import com.valmezo.netphone.commom.ThreadPoolManger;
import com.valmezo.netphone.utils.CommonUtil;
import com.valmezo.netphoneip.R;

import java.io.InputStream;
import java.net.URL;

/**
 * 查看联系人头像原图：按性别先显示默认头像，有头像地址时下载后显示；点击关闭
 */
public class OriginalContactIconActivity extends BaseActivity {

	public static final String CURRENT_HEAD_URL = "current_head_url";
	public static final String CURRENT_SEX = "current_sex";

	private ImageView iconView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logBegin();
		setContentView(R.layout.original_contact_icon);
		iconView = (ImageView) findViewById(R.id.original_icon);
		iconView.setImageResource(CommonUtil.getHeadIdBySex(getIntent().getStringExtra(CURRENT_SEX)));
		iconView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String headUrl = getIntent().getStringExtra(CURRENT_HEAD_URL);
		if (!TextUtils.isEmpty(headUrl)) {
			new NetPhoneAsyncTask<String, Void, Bitmap>() {
				@Override
				protected Bitmap doInBackground(String... url) {
					try {
						// decodeStream returns null for data that is not an image, which
						// onPostExecute then skips.
						InputStream in = new URL(url[0]).openStream();
						Bitmap bitmap = BitmapFactory.decodeStream(in);
						in.close();
						return bitmap;
					} catch (Exception e) {
						logE("load head image", e);
						return null;
					}
				}

				@Override
				protected void onPostExecute(Bitmap bitmap) {
					// onPostExecute runs on the main thread, so the view can be set here; a null
					// result leaves the default head.
					if (bitmap != null) {
						iconView.setImageBitmap(bitmap);
					}
				}
			}.executeOnExecutor(ThreadPoolManger.THREAD_POOL_EXECUTOR, headUrl);
		}
		logEnd();
	}
}
