package com.valmezo.testkit;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowInstrumentation;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Android's part of two context calls that Robolectric leaves undone (registered in
 * robolectric.properties): removeStickyBroadcast takes the intent out of the sticky store, and a
 * bind with BIND_AUTO_CREATE creates the bound service before its connection is told.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowAndroidContext extends ShadowContextImpl {

	@Implementation
	protected void removeStickyBroadcast(Intent intent) throws Exception {
		Object instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
		Field f = ShadowInstrumentation.class.getDeclaredField("stickyIntents");
		f.setAccessible(true);
		((Map<?, ?>) f.get(instrumentation)).remove(intent.getAction());
	}

	@Implementation
	@Override
	protected boolean bindService(Intent service, ServiceConnection conn, int flags) {
		if ((flags & Context.BIND_AUTO_CREATE) != 0 && service.getComponent() != null) {
			String name = service.getComponent().getClassName();
			new Handler(Looper.getMainLooper()).post(() -> {
				try {
					Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create();
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
			});
		}
		return super.bindService(service, conn, flags);
	}
}
