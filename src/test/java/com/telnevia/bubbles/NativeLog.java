/*
 * Gives the tests the engine calls as plain message strings, so each test can compare the whole
 * sequence with one list.
 */
package com.telnevia.bubbles;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The lines that the native engine's stand-in logged under the tag "nativeegl", oldest first.
 */
final class NativeLog
{
	static List<String> calls()
	{
		List<String> calls = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("nativeegl"))
		{
			calls.add(item.msg);
		}
		return calls;
	}
}
