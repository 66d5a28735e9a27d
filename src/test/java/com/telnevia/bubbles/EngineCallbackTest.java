/*
 * Launches MainActivity fully and calls the public methods that the engine uses, checking each
 * against the platform: asset lookup inside the package file, the files directory, URL and email
 * intents, JPEG saving and finishing. Every test gets a new activity from launch, so no state
 * passes between tests.
 */
package com.telnevia.bubbles;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowResolveInfo;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The public methods that the native engine calls back on MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineCallbackTest
{
	private MainActivity activity;

	@Before
	public void launch()
	{
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void gameDataIsFoundInsideThePackage() throws Exception
	{
		// The path is relative to the working directory, so the tests must run from the module
		// root; the byte check below only passes if the package holds these bytes unpacked at the
		// offset that fileGetAssetOffset gives.
		byte[] level = Files.readAllBytes(Paths.get("src/test/res/raw/level1_txt.txt"));
		long offset = activity.fileGetAssetOffset("Level1.txt");
		byte[] stored = new byte[level.length];
		try (RandomAccessFile apk = new RandomAccessFile(activity.fileGetAPKPath(), "r"))
		{
			apk.seek(offset);
			apk.readFully(stored);
		}

		// As this example shows, lowercasing and turning '@', '-' and '.' into '_' maps
		// "Bg@2x-Big.PNG" to "bg_2x_big_png"; the same rule turns "Level1.txt" into level1_txt,
		// the resource name of the raw file read above.
		assertEquals("bg_2x_big_png", MainActivity.fileGetFixedName("Bg@2x-Big.PNG"));
		assertEquals(level.length, activity.fileGetFileSize("Level1.txt"));
		assertArrayEquals(level, stored);
		// A name with no resource gives 0 for both size and offset, not an exception.
		assertEquals(0, activity.fileGetFileSize("Missing.txt"));
		assertEquals(0, activity.fileGetAssetOffset("Missing.txt"));
		assertEquals("1.0", activity.versionName());
	}

	@Test
	public void localFilesLiveInTheFilesDir() throws Exception
	{
		String files = activity.fileGetFilesPath();
		Files.write(Paths.get(files, "save.dat"), new byte[] { 1 });

		assertEquals(activity.getFilesDir().getAbsolutePath(), files);
		// fileIsFileExist takes a full path, not a name relative to the files directory.
		assertTrue(activity.fileIsFileExist(files + "/save.dat"));
		assertFalse(activity.fileIsFileExist(files + "/missing.dat"));
	}

	@Test
	public void urlOpensInAnotherApp()
	{
		activity.openURLExternal("https://example.com/more");

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(Uri.parse("https://example.com/more"), started.getData());
	}

	@Test
	public void emailIsWrittenOnlyWhereAnAppTakesIt()
	{
		ShadowActivity shadow = shadowOf(activity);
		activity.openEmailExternal("player@example.com", "Score", "I won");
		// With no app resolving a mailto send, nothing is started; the app registered next makes
		// the same call start the intent.
		assertNull(shadow.getNextStartedActivity());

		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")),
				ShadowResolveInfo.newResolveInfo("Mail", "org.example.mail", "org.example.mail.Compose"));
		activity.openEmailExternal("player@example.com", "Score", "I won");

		Intent started = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, started.getAction());
		assertEquals(Uri.parse("mailto:"), started.getData());
		// The single address travels as a one-element array.
		assertArrayEquals(new String[] { "player@example.com" }, started.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Score", started.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("I won", started.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void pictureIsSavedAsJpegAndTheBitmapRecycled() throws Exception
	{
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);

		String path = MainActivity.savePicture(activity, bitmap, "shot.jpg");

		assertEquals(new File(activity.getFilesDir(), "shot.jpg").getAbsolutePath(), path);
		byte[] saved = Files.readAllBytes(Paths.get(path));
		// 0xFF 0xD8 is the JPEG start-of-image marker.
		assertEquals((byte) 0xFF, saved[0]);
		assertEquals((byte) 0xD8, saved[1]);
		// savePicture recycles the bitmap it is given, so callers must not draw it afterwards.
		assertTrue(bitmap.isRecycled());
	}

	@Test
	public void quitFinishesTheActivity()
	{
		// Its onDestroy would end the test JVM through System.exit, so the test stops short of it.
		activity.finishActivity();

		assertTrue(activity.isFinishing());
	}
}
