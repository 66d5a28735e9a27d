/*
 * Runs MainActivity through a full lifecycle and checks that each step reached the engine once and
 * in order, and that the window keeps the screen on.
 */
package com.telnevia.bubbles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Test
	public void startsTheGameAndTellsTheEngineEachStep()
	{
		// setup runs create, start and resume.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		int flags = controller.get().getWindow().getAttributes().flags;
		controller.pause().stop().destroy();

		assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// The OnCreate line must match word for word: set, set, ten null, then set.
		assertEquals(Arrays.asList(
				"OnCreate set set null null null null null null null null null null set",
				"OnStart", "OnResume", "OnPause", "OnStop", "OnDestroy"), NativeLog.calls());
	}
}
