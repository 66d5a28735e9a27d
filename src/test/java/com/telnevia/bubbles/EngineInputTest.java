/*
 * Drives MainActivity through its controller, surface callbacks, views and key dispatch, then
 * reads back from NativeLog the calls that reached the engine, in order. launch clears the log
 * after setup, so each test sees only the calls that its own steps cause.
 */
package com.telnevia.bubbles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import com.telnevia.LoaderActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;

/**
 * What the player and the system hand to the native engine: lifecycle, surface, touch, back key
 * and the bridge's own calls.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineInputTest
{
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void launch()
	{
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		ShadowLog.clear();
	}

	@Test
	public void surfaceReachesTheEngineOnlyWhileItIsValid()
	{
		Surface surface = new Surface(new SurfaceTexture(1));
		// The proxy answers every SurfaceHolder call with the one Surface.
		SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { SurfaceHolder.class }, (proxy, method, arguments) -> surface);

		activity.surfaceCreated(holder);
		// surfaceCreated alone sends nothing; the surface is first handed over on surfaceChanged.
		assertEquals(Collections.emptyList(), NativeLog.calls());
		activity.surfaceChanged(holder, 0, 640, 480);
		controller.pause().stop().restart();
		activity.surfaceDestroyed(holder);
		controller.stop().restart();

		// A restart while the surface is still valid hands it over again after OnStart; once the
		// surface is destroyed, the engine gets null and a later restart sends no surface. restart
		// never resumes, so the second stop logs no OnPause.
		assertEquals(Arrays.asList("SetSurface set", "OnPause", "OnStop", "OnStart", "SetSurface set",
				"SetSurface null", "OnStop", "OnStart"), NativeLog.calls());
	}

	@Test
	public void everyTouchOnTheSurfaceIsSentAndConsumed()
	{
		View surfaceView = activity.m_TopLevel.getChildAt(0);
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_POINTER_UP, MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL };
		for (int action : actions)
		{
			assertTrue(surfaceView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10f, 20.5f, 0)));
		}

		// Both down actions map to OnTouchDown, while up, pointer up and cancel all map to
		// OnTouchUp; 10f is logged as 10.
		assertEquals(Arrays.asList("OnTouchDown 10 20.5", "OnTouchDown 10 20.5", "OnTouchMove 10 20.5",
				"OnTouchUp 10 20.5", "OnTouchUp 10 20.5", "OnTouchUp 10 20.5"), NativeLog.calls());
	}

	@Test
	public void onlyTheBackKeyReachesTheEngine()
	{
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		assertFalse(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		assertFalse(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));

		// The back key is consumed and passed on with code -9999 for both down and up, and it does
		// not finish the activity; other keys are neither consumed nor passed on.
		assertEquals(Arrays.asList("OnKeyDown -9999", "OnKeyUp -9999"), NativeLog.calls());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void bridgeCallsReachTheEngineUnchanged()
	{
		LoaderActivity.ImagePicked("/data/picked image.png");
		LoaderActivity.OnMessage();

		assertEquals(Arrays.asList("ImagePicked /data/picked image.png", "OnMessage"), NativeLog.calls());
	}
}
