/*
 * Debug lines go to Log.d and errors go to Log.e with the throwable's stack trace, each under the
 * caller's tag.
 */
package com.lorsatec.utils;

import android.util.Log;

/**
 * Writes the app's log lines to Android's log.
 */
public class MyLog {

	public static void writeLog(String pTag, String pLogMessage) {
		Log.d(pTag, pLogMessage);
	}

	public static void writeErrorLog(String pTag, String pLogMessage, Throwable pThrowable) {
		Log.e(pTag, pLogMessage, pThrowable);
	}
}
