/*
 * Process-wide mutable game state held in static fields; SettingsPage writes timerValue, in
 * milliseconds, for other screens.
 */
package com.mitetec.savethebeetle;

import android.content.Context;

public class CommonFunctions {
	public static int Level = 1;
	public static int bugLife = 2;
	public static int Score = 0;
	public static int foodCount = 0;
	public static int speed;
	public static long timerValue = 30 * 1000;
	public static Context baseContext;
}
