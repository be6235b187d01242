package com.valmezo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.valmezo.sip.service.CallTools;
import com.valmezo.sipsdk.UCSipSdkJni;
import com.valmezo.testkit.CallRig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the program here, as README says: mvn -q test -Dtest=StartApp. The stub server comes up,
 * the preferences are set as a signed-in user has them, the launcher intent opens
 * MainFragmentActivity, which starts CallManageService; the service starts the engine stand-in
 * and registers. It prints what happened and saves a screenshot to target/start-screen.png.
 * (Not a test: surefire runs it only when asked for by name.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		CallRig rig = new CallRig();
		System.out.println("stub server at " + rig.server.url() + ", signed in as " + CallRig.ME);
		rig.launchRegistered();
		System.out.println("engine started: " + UCSipSdkJni.started + ", registered as " + UCSipSdkJni.registeredUser
				+ ", service registered: " + CallTools.isRegistered());
		for (Intent i : org.robolectric.Shadows.shadowOf(rig.app).getBroadcastIntents()) {
			System.out.println("broadcast " + i.getAction());
		}
		View screen = rig.main.get().getWindow().getDecorView();
		int w = rig.app.getResources().getDisplayMetrics().widthPixels;
		int h = rig.app.getResources().getDisplayMetrics().heightPixels;
		screen.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, w, h);
		Bitmap shot = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		FileOutputStream out = new FileOutputStream("target/start-screen.png");
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot saved to target/start-screen.png");
		rig.stop();
	}
}
