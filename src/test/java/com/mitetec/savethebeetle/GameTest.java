/*
 * Drives the game activity under Robolectric the way a player would. Each test resets the shared
 * static counters and tilt, registers a fake orientation sensor and a long-running background
 * track, then starts the game with the intent the menu or settings button sends. A frame is
 * produced by drawing the game panel onto a bitmap-backed canvas, then reading the shadow canvas's
 * drawn bitmaps, ovals and text. The main looper is idled after each step so that posted timers
 * and dialogs run. When the game finishes itself, the intent it started is used to relaunch it,
 * and the static counters carry across into the new instance.
 */
package com.mitetec.savethebeetle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

/**
 * The game screen, started as the menu or settings start it, on a landscape phone (470 x 320, so
 * a 470 x 270 field once the ad space is kept free). The test plays the display: one draw a frame.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class GameTest {

	/**
	 * Application context, used for the sensor service and for the package name in the track's
	 * resource URI.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private SensorManager sensors;

	@Before
	public void setUp() {
		// These fields are static, so they outlive each activity and each test; every test starts
		// from level 1, two lives, no score, no food and a level tilt.
		CommonFunctions.Level = 1;
		CommonFunctions.bugLife = 2;
		CommonFunctions.Score = 0;
		CommonFunctions.foodCount = 0;
		MainActivity.roll = 0;
		MainActivity.pitch = 0;
		sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// Robolectric's sensor manager starts with no sensors; adding an orientation sensor gives
		// the game one to register on and gives tilt() one to send events from.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		// Registers the track's resource URI with a one-hour duration and no preparation delay, so
		// the game's MediaPlayer can be prepared under the shadow.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
				+ context.getPackageName() + "/" + R.raw.background), new MediaInfo(3600000, 0));
	}

	/**
	 * Runs only what is already queued on the main looper, without advancing its clock.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a screen's button and returns the intent it started. */
	private static Intent tap(Activity screen, int id) {
		screen.findViewById(id).performClick();
		return shadowOf(screen).getNextStartedActivity();
	}

	private static Intent newGameFromMenu() {
		// The menu is built and set up so the test gets the exact intent its New Game button
		// sends.
		return tap(Robolectric.buildActivity(MenuPage.class).setup().get(), R.id.btnNewGame);
	}

	private static MainActivity start(Intent intent) {
		MainActivity game = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		idle();
		return game;
	}

	/** The game restarts itself with its own intent. */
	private static MainActivity relaunched(MainActivity game) {
		// The game must have finished itself before its restart intent is read.
		assertTrue(game.isFinishing());
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		return start(intent);
	}

	/** Draws one frame of the game and returns what it drew. */
	private static ShadowLegacyCanvas frame(MainActivity game) {
		// The game's drawing view is the first child of this layout, and its laid-out size sets
		// the bitmap size.
		View panel = ((ViewGroup) game.findViewById(R.id.frameLayout1)).getChildAt(0);
		Canvas canvas = new Canvas(Bitmap.createBitmap(panel.getWidth(), panel.getHeight(),
				Bitmap.Config.ARGB_8888));
		panel.draw(canvas);
		// Idling after the draw lets anything the draw posted, such as a dialog, run before the
		// caller asserts.
		idle();
		return Shadow.extract(canvas);
	}

	private static void assertBeetle(ShadowLegacyCanvas drawn, String pose, int x, int y) {
		// Matches the shadow canvas's "drawable/<name> at (x,y)" wording; the whole description is
		// the failure message, so a miss shows everything that was drawn.
		assertTrue(drawn.getDescription(), drawn.getDescription().contains(
				"drawable/" + pose + " at (" + x + "," + y + ")"));
	}

	private static List<String> texts(ShadowLegacyCanvas drawn) {
		List<String> texts = new ArrayList<String>();
		// Texts are kept in draw order, and eachFrameShowsScoreLevelLivesAndTime relies on that
		// order.
		for (int i = 0; i < drawn.getTextHistoryCount(); i++)
			texts.add(drawn.getDrawnTextEvent(i).text);
		return texts;
	}

	/** The dialog on screen, checked by its message. */
	private static Dialog shown(String message) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(message, ((TextView) dialog.findViewById(R.id.txtAlertMessage)).getText().toString());
		return dialog;
	}

	private static void press(Dialog dialog, int id, String word) {
		Button button = dialog.findViewById(id);
		// The label is checked before clicking, so a dialog whose buttons changed order fails here
		// and not later.
		assertEquals(word, button.getText().toString());
		button.performClick();
		idle();
	}

	private static void assertCounters(int level, int lives, int score, int food) {
		assertEquals(level, CommonFunctions.Level);
		assertEquals(lives, CommonFunctions.bugLife);
		assertEquals(score, CommonFunctions.Score);
		assertEquals(food, CommonFunctions.foodCount);
	}

	/** Puts the beetle across the first ball's start, clear of the food, and plays to the hit. */
	private static ShadowLegacyCanvas hitByBall(MainActivity game) {
		MainActivity.bugX = 20;
		MainActivity.bugY = 52;
		// The touch happens within the first frame; the returned second frame is where the dead
		// pose is asserted.
		frame(game);
		return frame(game);
	}

	private void tilt(float pitch, float roll) {
		Sensor orientation = sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		// The orientation sensor's value layout is azimuth, pitch, roll, so pitch goes to index 1
		// and roll to index 2.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(orientation).setValues(new float[] { 0, pitch, roll }).build());
	}

	@Test
	public void tiltSteersTheBeetle() {
		MainActivity game = start(newGameFromMenu());
		// The beetle starts at the centre of the 470 x 270 field, 470/2 = 235 and 270/2 = 135.
		assertBeetle(frame(game), "standing", 235, 135);
		tilt(-7, 0);
		// A pitch of -7 moves the beetle 2 px right in a facing pose; -12 moves it 5 px further,
		// 237 to 242.
		assertBeetle(frame(game), "right_face", 237, 135);
		tilt(-12, 0);
		assertBeetle(frame(game), "right", 242, 135);
		tilt(12, 0);
		// A pitch of 12 moves it 5 px back left, 242 to 237.
		assertBeetle(frame(game), "left_face", 237, 135);
		tilt(0, 12);
		assertBeetle(frame(game), "down", 237, 140);
		tilt(0, -7);
		// A roll of 12 moved it 5 px down to 140; a roll of -7 moves it 2 px up to 138.
		assertBeetle(frame(game), "standing", 237, 138);
		tilt(4, -3);
		// A tilt of 4 pitch and -3 roll leaves the beetle where it is.
		assertBeetle(frame(game), "standing", 237, 138);
	}

	@Test
	public void foodClearsLevelsUpToTheLast() {
		CommonFunctions.foodCount = 9;
		MainActivity game = start(newGameFromMenu());
		MainActivity.bugX = 22; // onto the food
		MainActivity.bugY = 22;
		frame(game);
		// The tenth item adds 10 points, but the level stays 1 until the clear dialog's Continue
		// is pressed.
		assertCounters(1, 2, 10, 10);
		frame(game);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60)); // the round's time is over
		press(shown("You have successfully cleared Level - 1."), R.id.btn1, "Continue");
		assertCounters(2, 2, 10, 0);

		// The relaunched game reads the same static counters, so it opens on level 2 with 10
		// points.
		game = relaunched(game);
		MainActivity.bugX = 22;
		MainActivity.bugY = 22;
		ShadowLegacyCanvas eating = frame(game);
		assertCounters(2, 2, 20, 1);
		ShadowLegacyCanvas next = frame(game);
		// Eaten food is no longer drawn at its spot on the following frame.
		assertFalse(next.getDescription().contains("drawable/ant at (22,22)"));
		// level 2: the first ball moves 4 px a frame, not the tier's 3
		assertEquals(4, next.getDrawnOval(0).oval.left - eating.getDrawnOval(0).oval.left, 0);

		// Setting the food count straight to 10 makes the next frame clear the level without any
		// eating.
		CommonFunctions.foodCount = 10;
		frame(game);
		press(shown("You have successfully cleared Level - 2."), R.id.btn1, "Continue");
		game = relaunched(game);
		ShadowLegacyCanvas level3 = frame(game);
		// At level 3 a second ball is drawn, its top at y 200 on the first frame.
		assertEquals(200, level3.getDrawnOval(1).oval.top, 0); // the second ball

		CommonFunctions.foodCount = 10;
		frame(game);
		press(shown("You have successfully cleared Level - 3.\nThe game is over."), R.id.btn1, "Exit");
		assertTrue(game.isFinishing());
		// The last level starts no further game.
		assertNull(shadowOf(game).getNextStartedActivity());
		// After the final level the counters return to level 1 with three lives, zero score and
		// zero food.
		assertCounters(1, 3, 0, 0);
	}

	@Test
	public void ballHitsCostLivesUntilGameOver() {
		CommonFunctions.bugLife = 1;
		CommonFunctions.Score = 30;
		MainActivity game = start(newGameFromMenu());
		// Here the touch kills the beetle; compare yellowBallIsEatenForFifty, where the same spot
		// and food count 7 earn points instead.
		assertBeetle(hitByBall(game), "dead", 20, 52);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		press(shown("You lost a life. 1 Pending."), R.id.btn1, "Continue");
		// Losing a life takes 25 points, 30 to 5, and one life, 1 to 0.
		assertCounters(1, 0, 5, 0);

		game = relaunched(game);
		hitByBall(game);
		// A hit with no lives left ends the game; New Game resets the counters to level 1, two
		// lives, zero score and zero food.
		press(shown("!!! Game Over !!!"), R.id.btn1, "New Game");
		assertCounters(1, 2, 0, 0);

		game = relaunched(game);
		// The counters are changed under the running game to check that Exit Game resets them too.
		CommonFunctions.Level = 2;
		CommonFunctions.bugLife = 0;
		CommonFunctions.Score = 40;
		CommonFunctions.foodCount = 4;
		hitByBall(game);
		press(shown("!!! Game Over !!!"), R.id.btn2, "Exit Game");
		assertTrue(game.isFinishing());
		assertNull(shadowOf(game).getNextStartedActivity());
		// A fresh game after the exit shows the default score, level and lives, not the 40, 2 and
		// 0 set before it.
		List<String> hud = texts(frame(start(newGameFromMenu())));
		assertTrue(hud.toString(), hud.containsAll(List.of("Score : 0", "Level : 1", "X 2")));
	}

	@Test
	@Config(qualifiers = "w320dp-h240dp-land-mdpi")
	public void foodIsEatenOnTheSmallestScreens() {
		MainActivity game = start(newGameFromMenu());
		MainActivity.bugX = 22; // onto the food
		MainActivity.bugY = 22;
		frame(game);
		assertCounters(1, 2, 10, 1);
	}

	@Test
	public void yellowBallIsEatenForFifty() {
		CommonFunctions.foodCount = 7;
		MainActivity game = start(newGameFromMenu());
		MainActivity.bugX = 20;
		MainActivity.bugY = 52;
		ShadowLegacyCanvas touch = frame(game);
		// With seven food eaten, the first ball is drawn yellow, and touching it adds 50 points
		// instead of costing a life.
		assertEquals(Color.YELLOW, touch.getDrawnOval(0).paint.getColor());
		assertEquals(50, CommonFunctions.Score);
		// The next frame draws no ovals and no dialog appears, so the ball is gone and play goes
		// on.
		assertEquals(0, frame(game).getOvalPaintHistoryCount());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void roundLengthFollowsSettings() {
		// Each pair is a difficulty checkbox and its round length in seconds.
		int[][] choices = { { R.id.chkExpert, 30 }, { R.id.chkBeginner, 50 } };
		for (int[] choice : choices) {
			SettingsPage settings = Robolectric.buildActivity(SettingsPage.class).setup().get();
			settings.findViewById(choice[0]).performClick();
			start(tap(settings, R.id.btnNewGame));
			// ShadowDialog keeps every dialog shown during the test, so the count before this
			// round is the baseline.
			int dialogs = ShadowDialog.getShownDialogs().size();
			// One second before the round's end, no new dialog has appeared.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(choice[1] - 1));
			assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
			// Two more seconds pass the end, and the round closes with Game Over.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			shown("!!! Game Over !!!");
		}
	}

	private static Dialog back(MainActivity game) {
		// Both key down and key up are sent, as a real back press delivers them.
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
		// Back does not leave the game at once; it asks first.
		assertFalse(game.isFinishing());
		return shown("Are you sure, you want to Exit Game?");
	}

	@Test
	public void backAsksNewGameExitOrContinue() {
		CommonFunctions.Level = 2;
		CommonFunctions.bugLife = 1;
		CommonFunctions.Score = 40;
		CommonFunctions.foodCount = 3;
		MainActivity game = start(newGameFromMenu());
		// New Game from the back dialog resets level 2, one life, 40 points and 3 food to the
		// defaults.
		press(back(game), R.id.btn1, "New Game");
		assertCounters(1, 2, 0, 0);

		game = relaunched(game);
		CommonFunctions.Score = 30;
		// Continue relaunches the game and keeps the counters as they were, so the score stays 30.
		press(back(game), R.id.btn3, "Continue");
		assertCounters(1, 2, 30, 0);

		game = relaunched(game);
		CommonFunctions.Level = 3;
		press(back(game), R.id.btn2, "Exit Game");
		assertTrue(game.isFinishing());
		assertNull(shadowOf(game).getNextStartedActivity());
		// Exit Game resets the counters to their defaults even though no game restarts.
		assertCounters(1, 2, 0, 0);
	}

	@Test
	public void eachFrameShowsScoreLevelLivesAndTime() {
		MainActivity game = start(newGameFromMenu());
		List<String> first = texts(frame(game));
		// The fourth text is the round's remaining seconds.
		int seconds = Integer.parseInt(first.get(3));
		assertEquals(List.of("Score : 0", "Level : 1", "X 2"), first.subList(0, 3));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		CommonFunctions.Score = 70;
		// Ten seconds of looper time lower the remaining seconds by exactly 10, and a score set
		// between frames shows on the next frame.
		assertEquals(List.of("Score : 70", "Level : 1", "X 2", "" + (seconds - 10)), texts(frame(game)));
	}

	@Test
	public void musicLoopsWithTheGameWhenSoundIsOn() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				newGameFromMenu()).setup();
		MediaPlayer music = controller.get().mp;
		// Makes the shadow player respond to calls made in a wrong state as a real player would.
		shadowOf(music).setInvalidStateBehavior(InvalidStateBehavior.EMULATE);
		assertTrue(music.isPlaying());
		assertTrue(music.isLooping());
		controller.pause();
		assertEquals(State.PAUSED, shadowOf(music).getState());
		controller.resume();
		assertTrue(music.isPlaying());
		controller.pause().stop();
		assertEquals(State.STOPPED, shadowOf(music).getState());
		// Restarting after a stop plays the music again.
		controller.restart().resume(); // back from another app
		assertTrue(music.isPlaying());
		// Fifty-one seconds is past a 50-second round, so the game ends while the controller is
		// still live.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(51));
		shown("!!! Game Over !!!");
		controller.pause().stop().destroy();

		SettingsPage settings = Robolectric.buildActivity(SettingsPage.class).setup().get();
		// Unchecking sound in settings means the next game creates no player.
		settings.findViewById(R.id.checkBox1).performClick();
		ActivityController<MainActivity> silent = Robolectric.buildActivity(MainActivity.class,
				tap(settings, R.id.btnNewGame)).setup();
		assertNull(silent.get().mp);
		silent.pause().stop().destroy();
		// After destroy, no sensor listener remains registered.
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}
}
