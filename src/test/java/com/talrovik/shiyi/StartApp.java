package com.talrovik.shiyi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.talrovik.service.ServiceReplacement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command, not a test: starts the service replacement, launches the launcher
 * activity of the manifest in Robolectric as Android starts it, and prints the screen that came up.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		ServiceReplacement service = ServiceReplacement.start(ServiceReplacement.PORT);
		try {
			Context context = RuntimeEnvironment.getApplication();
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			Activity activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(
					launch.getComponent().getClassName()), launch).setup().get();
			// The launcher may hand over to another screen first (the login screen).
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(
						next.getComponent().getClassName()), next).setup().get();
			}
			System.out.println("Screen that came up: " + activity.getClass().getSimpleName() + " ("
					+ activity.getTitle() + ")");
		} finally {
			service.stop();
		}
	}
}
