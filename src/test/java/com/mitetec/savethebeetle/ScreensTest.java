/*
 * Drives the menu, help, products and settings screens under Robolectric. Each screen is built and
 * set up, its views are clicked, and the intent it started is read from the activity's shadow to
 * see which screen or link it opens and whether it finished itself. Banner and help images are
 * identified by the resource id their shadow drawable was created from. Settings are checked on
 * the checkboxes, in shared preferences, and by reopening the screen to see the stored choices
 * restored.
 */
package com.mitetec.savethebeetle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The menu, help, products and settings screens, driven as a user taps them. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * Application context, used for the package manager, string resources and shared preferences.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	private static <T extends Activity> T open(Class<T> screen) {
		T activity = Robolectric.buildActivity(screen).setup().get();
		// The ad view posts its load failure to the main looper, so idling here runs that callback
		// and sets the fallback banner before any assertion.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Taps the view and returns the intent it started, or null. */
	private static Intent tap(Activity activity, int id) {
		// performClick returns true only when a click listener is attached, so tapping a view with
		// no handler fails here.
		assertTrue(activity.findViewById(id).performClick());
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void assertStarts(Class<?> expected, Intent started) {
		assertEquals(expected.getName(), started.getComponent().getClassName());
	}

	private static int resId(android.graphics.drawable.Drawable drawable) {
		// This is the resource id the drawable was created from, which names which image is
		// showing.
		return shadowOf(drawable).getCreatedFromResId();
	}

	@Test
	public void launcherOpensMenu() {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertStarts(MenuPage.class, launch);
		MenuPage menu = Robolectric.buildActivity(MenuPage.class, launch).setup().get();
		assertTrue(menu.findViewById(R.id.btnNewGame).isShown());
	}

	@Test
	public void menuButtonsOpenTheirScreens() {
		MenuPage menu = open(MenuPage.class);
		assertStarts(OurProducts.class, tap(menu, R.id.btnOurProd));
		assertStarts(Help.class, tap(menu, R.id.btnHelp));
		assertStarts(SettingsPage.class, tap(menu, R.id.btnSettings));
		assertFalse(menu.isFinishing());
		// New Game finishes the menu, while the other three buttons leave it open.
		assertStarts(MainActivity.class, tap(menu, R.id.btnNewGame));
		assertTrue(menu.isFinishing());

		MenuPage other = open(MenuPage.class);
		// Quit starts no screen and finishes the menu.
		assertEquals(null, tap(other, R.id.btnQuit));
		assertTrue(other.isFinishing());
	}

	@Test
	public void failedAdShowsBannerThatOpensLink() {
		for (Class<? extends Activity> screen : java.util.Arrays.asList(MenuPage.class, Help.class,
				SettingsPage.class, OurProducts.class)) {
			Activity activity = open(screen);
			View ad = activity.findViewById(R.id.MyAdView);
			// Every ad load fails, so each screen shows its own banner; the screen name in the
			// message tells which screen failed.
			assertEquals(screen.getName(), R.drawable.sttl_banner, resId(ad.getBackground()));
			Intent view = tap(activity, R.id.MyAdView);
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			// The banner opens the link string through an ACTION_VIEW intent.
			assertEquals(context.getString(R.string.silver_link), view.getDataString());
		}
	}

	@Test
	public void helpPagesWrapBothWays() {
		Help help = open(Help.class);
		View page = help.findViewById(R.id.frmHelp);
		int[] pages = { R.drawable.help1, R.drawable.help2, R.drawable.help3, R.drawable.help4,
				R.drawable.help5 };
		assertEquals(pages[0], resId(page.getBackground()));
		for (int i = 1; i <= 5; i++) {
			tap(help, R.id.btnNext);
			// Five taps go through pages 2 to 5 and wrap to page 1, since 5 % 5 is 0.
			assertEquals(pages[i % 5], resId(page.getBackground()));
		}
		// Previous on the first page wraps to the fifth page, then steps back to the fourth.
		tap(help, R.id.btnPrevHelp);
		assertEquals(pages[4], resId(page.getBackground()));
		tap(help, R.id.btnPrevHelp);
		assertEquals(pages[3], resId(page.getBackground()));
	}

	@Test
	public void productsStepAndOpenStore() {
		OurProducts products = open(OurProducts.class);
		ImageView icon = products.findViewById(R.id.imgIcons);
		TextView desc = products.findViewById(R.id.txtDesc);
		assertEquals(R.drawable.mynino, resId(icon.getDrawable()));
		assertEquals(context.getString(R.string.mynino), desc.getText().toString());

		// Left from the first product shows the sudoku entry; two Rights from there reach the
		// converter.
		tap(products, R.id.btnLeft);
		assertEquals(R.drawable.silversudoku, resId(icon.getDrawable()));
		assertEquals(context.getString(R.string.sudoku), desc.getText().toString());
		// The market button opens store details for whichever product is showing.
		assertEquals("market://details?id=com.semaphore.sudoku",
				tap(products, R.id.btnMarket).getDataString());
		tap(products, R.id.btnRight);
		tap(products, R.id.btnRight);
		assertEquals(R.drawable.universalconverter, resId(icon.getDrawable()));
		assertEquals(context.getString(R.string.uc), desc.getText().toString());
		assertEquals("market://details?id=com.semaphore.unitconverter",
				tap(products, R.id.btnMarket).getDataString());
		// The lnrSttl row opens a store search rather than a product page.
		assertEquals("market://search?q=Example Studio", tap(products, R.id.lnrSttl).getDataString());

		assertStarts(MainActivity.class, tap(products, R.id.btnNewGame));
		assertTrue(products.isFinishing());
		assertStarts(SettingsPage.class, tap(open(OurProducts.class), R.id.btnSettings));
		assertStarts(Help.class, tap(open(OurProducts.class), R.id.btnHelp));
		OurProducts quit = open(OurProducts.class);
		tap(quit, R.id.btnQuit);
		assertTrue(quit.isFinishing());
	}

	@Test
	public void settingsStoreSoundAndDifficulty() {
		SettingsPage settings = open(SettingsPage.class);
		CheckBox sound = settings.findViewById(R.id.checkBox1);
		CheckBox beginner = settings.findViewById(R.id.chkBeginner);
		CheckBox expert = settings.findViewById(R.id.chkExpert);
		assertTrue(sound.isChecked());
		assertTrue(beginner.isChecked());
		assertFalse(expert.isChecked());
		// Mode 0 is MODE_PRIVATE.
		SharedPreferences prefs = context.getSharedPreferences(SettingsPage.PREFS_NAME, 0);

		// Each click saves at once: unchecking sound stores "Off".
		sound.performClick();
		assertEquals("Off", prefs.getString("sound", null));
		expert.performClick();
		assertFalse(beginner.isChecked());
		// Expert clears the beginner box, stores "2" and sets a 30000 ms round.
		assertEquals("2", prefs.getString("difficulty", null));
		assertEquals(30000, CommonFunctions.timerValue);

		// A newly opened settings screen restores the stored sound and difficulty choices.
		SettingsPage again = open(SettingsPage.class);
		assertFalse(((CheckBox) again.findViewById(R.id.checkBox1)).isChecked());
		CheckBox expertAgain = again.findViewById(R.id.chkExpert);
		assertTrue(expertAgain.isChecked());
		// Unchecking expert rechecks beginner, stores "1" and sets a 50000 ms round.
		expertAgain.performClick();
		assertTrue(((CheckBox) again.findViewById(R.id.chkBeginner)).isChecked());
		assertEquals("1", prefs.getString("difficulty", null));
		assertEquals(50000, CommonFunctions.timerValue);
		again.findViewById(R.id.checkBox1).performClick();
		assertEquals("On", prefs.getString("sound", null));

		// New Game finishes settings, while the products, help and quit buttons are each checked
		// on a freshly opened screen.
		assertStarts(MainActivity.class, tap(again, R.id.btnNewGame));
		assertTrue(again.isFinishing());
		assertStarts(OurProducts.class, tap(open(SettingsPage.class), R.id.btnOurProds));
		assertStarts(Help.class, tap(open(SettingsPage.class), R.id.btnHelp));
		SettingsPage quit = open(SettingsPage.class);
		tap(quit, R.id.btnQuit);
		assertTrue(quit.isFinishing());
	}
}
