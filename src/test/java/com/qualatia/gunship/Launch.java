package com.qualatia.gunship;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: launches MainActivity under Robolectric, its host here, and prints the log as it goes.
 * Run by name, not part of the test run: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void launch() {
		// Prints every Log call to the console as it happens.
		ShadowLog.stream = System.out;
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class)
				.create().start().resume();
		// Runs what the lifecycle posted to the main looper before the launch is reported.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("MainActivity launched");
		controller.pause().stop().destroy();
	}
}
