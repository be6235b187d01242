/*
 * Robolectric test of the full-size contact head screen. open() starts the activity with a head
 * URL and a sex extra and returns its image view, and shows() tells whether that view holds a
 * given drawable resource. The test first checks the default head picked by sex when the URL is
 * empty. It then serves a PNG from a stub server and waits for that image to replace the default.
 */
package com.valmezo.netphone.ui.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.valmezo.netphoneip.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OriginalContactIconActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private ImageView open(String headUrl, String sex) {
		Intent intent = new Intent(app, OriginalContactIconActivity.class)
				.putExtra("current_head_url", headUrl).putExtra("current_sex", sex);
		return (ImageView) Robolectric.buildActivity(OriginalContactIconActivity.class, intent).setup().get()
				.findViewById(R.id.original_icon);
	}

	/** the image shows that drawable resource */
	private boolean shows(ImageView v, int resId) {
		// Drawables loaded from one resource share a constant state, so identity here means "same
		// resource" even though each getDrawable call makes a new drawable.
		return v.getDrawable().getConstantState() == app.getDrawable(resId).getConstantState();
	}

	@Test
	public void defaultHeadBySex_thenTheHeadImageFromItsUrl() throws Exception {
		// An empty URL with sex "2" leaves the woman's default head on screen.
		assertTrue(shows(open("", "2"), R.drawable.contact_head_default_woman));

		StubServer server = new StubServer(0);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		server.upload.files.put("/upload/1/head.png", png.toByteArray());
		ImageView icon = open(server.url() + "/upload/1/head.png", "1");
		// Polls up to 100 times, 50 ms apart (about 5 s), while the man's default still shows;
		// idling the main looper lets the downloaded bitmap posted to it reach the view.
		for (int i = 0; i < 100 && shows(icon, R.drawable.contact_head_default_man); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		server.stop();
		assertTrue(icon.getDrawable() instanceof BitmapDrawable);
		assertFalse(shows(icon, R.drawable.contact_head_default_man));
		// A tap on the image closes the screen.
		icon.performClick();
		assertTrue(((android.app.Activity) icon.getContext()).isFinishing());
	}
}
