/*
 * Opens the text prompt through readStringUTF8WithDefault, acts on its dialog, and checks what
 * reaches the engine.
 */
package com.telnevia.bubbles;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class TextInputTest
{
	private MainActivity activity;

	@Before
	public void launch()
	{
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLog.clear();
	}

	@Test
	public void okSendsTheTypedTextAndDismissingSendsNothing()
	{
		activity.readStringUTF8WithDefault("Your name", "Player");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's view is the text field, filled in advance with the default.
		EditText field = (EditText) shadowOf(dialog).getView();

		assertEquals("Your name", shadowOf(dialog).getTitle().toString());
		assertEquals("Player", field.getText().toString());
		field.setText("Ann");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs whatever the click posted before the log is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Only the typed text is sent, not the default.
		assertEquals(Collections.singletonList("ReadStringUTF8 Ann"), NativeLog.calls());

		ShadowLog.clear();
		activity.readStringUTF8WithDefault("Your name", "Player");
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		// Cancelling sends no call at all, so the engine gets no empty string for a dismissed
		// prompt.
		assertEquals(Collections.emptyList(), NativeLog.calls());
	}
}
