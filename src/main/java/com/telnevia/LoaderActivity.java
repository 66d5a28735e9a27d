/*
 * Forwards activity lifecycle, surface, key, touch, HTTP, text-input, image and message events
 * from Java to native functions, each through a static wrapper that only calls its matching native
 * method. The native bodies are bound by JNI from the library that MainActivity loads in its
 * static initializer, so no native method can be called before that class has loaded. MainActivity
 * calls OnCreate from its own onCreate before any of the other lifecycle forwards. m_Activity is
 * the one piece of shared state, and other code reaches the running activity through it.
 */
package com.telnevia;

import android.view.Surface;

import com.telnevia.bubbles.MainActivity;
import com.telnevia.edk.s3eAudioNative;
import com.telnevia.edk.s3eELAdMob;

public class LoaderActivity
{
	/**
	 * Set by MainActivity.onCreate to the newest instance, so after a re-creation it points at the
	 * latest activity. Dialog code in MainActivity builds its views with it.
	 */
	public static MainActivity m_Activity;
	
	/**
	 * MainActivity passes null for every Class argument and real objects only for the audio and ad
	 * instances, so the native side must accept null class handles.
	 */
	public static native void nativeOnCreate(MainActivity obj, s3eAudioNative audioNative, Class<?> audioNativeClass,
			Class<?> FacebookBridgeClass, Class<?> FacebookPostClass, Class<?> FacebookDialogAppRequestClass,
			Class<?> FyberClass, Class<?> KochavaClass, Class<?> FlurryClass, Class<?> InAppBillingV3Class,
			Class<?> YouTubePlayerAndroidClass, Class<?> ShareItClass, s3eELAdMob admob);

	public static void OnCreate(MainActivity obj, s3eAudioNative audioNative, Class<?> audioNativeClass,
			Class<?> FacebookBridgeClass, Class<?> FacebookPostClass, Class<?> FacebookDialogAppRequestClass,
			Class<?> FyberClass, Class<?> KochavaClass, Class<?> FlurryClass, Class<?> InAppBillingV3Class,
			Class<?> YouTubePlayerAndroidClass, Class<?> ShareItClass, s3eELAdMob admob)
	{
		nativeOnCreate(obj, audioNative, audioNativeClass, FacebookBridgeClass, FacebookPostClass, FacebookDialogAppRequestClass,
				FyberClass, KochavaClass, FlurryClass, InAppBillingV3Class, YouTubePlayerAndroidClass, ShareItClass, admob);
	}

	public static native void nativeOnStart();
	public static void OnStart()
	{
		nativeOnStart();
	}

	public static native void nativeOnResume();
	public static void OnResume()
	{
		nativeOnResume();
	}
	public static native void nativeOnPause();
	public static void OnPause()
	{
		nativeOnPause();
	}
	public static native void nativeOnStop();
	public static void OnStop()
	{
		nativeOnStop();
	}
	public static native void nativeOnDestroy();
	public static void OnDestroy()
	{
		nativeOnDestroy();
	}
	
	public static native void nativeSetSurface(Surface surf);
	/**
	 * Called with null from surfaceDestroyed, so the native side gets a null surface when
	 * rendering must stop. A valid surface is passed again on surfaceChanged or onStart.
	 */
	public static void SetSurface(Surface surf)
	{
		nativeSetSurface(surf);
	}


	/**
	 * Key codes arrive either as Android codes or as the marker value MainActivity uses for the
	 * back button.
	 */
	public static native void nativeOnKeyDown(int keyCode);
	public static void OnKeyDown(int keyCode)
	{
		nativeOnKeyDown(keyCode);
	}
	public static native void nativeOnKeyUp(int keyCode);
	public static void OnKeyUp(int keyCode)
	{
		nativeOnKeyUp(keyCode);
	}

	public static native void nativeOnTouchDown(float x, float y);
	public static void OnTouchDown(float x, float y)
	{
		nativeOnTouchDown(x, y);
	}
	public static native void nativeOnTouchMove(float x, float y);
	public static void OnTouchMove(float x, float y)
	{
		nativeOnTouchMove(x, y);
	}
	public static native void nativeOnTouchUp(float x, float y);
	public static void OnTouchUp(float x, float y)
	{
		nativeOnTouchUp(x, y);
	}

	/**
	 * The length is data.length, or 0 when data is null, so the native side can rely on it rather
	 * than on the array.
	 */
	public static native void nativeHttpResult(int statusCode, String errorMessage, int errorCode, byte[] data, int responseDataLength);
	public static void HttpResult(int statusCode, String errorMessage, int errorCode, byte[] data, int responseDataLength)
	{
		nativeHttpResult(statusCode, errorMessage, errorCode, data, responseDataLength);
	}

	public static native void nativeReadStringUTF8(String strUTF8);
	public static void ReadStringUTF8(String strUTF8)
	{
		nativeReadStringUTF8(strUTF8);
	}

	public static native void nativeImagePicked(String absoluteFilePath);
	public static void ImagePicked(String absoluteFilePath)
	{
		nativeImagePicked(absoluteFilePath);
	}

	public static native void nativeOnMessage();
	public static void OnMessage()
	{
		nativeOnMessage();
	}
}
