/*
 * Tests the menu screen under Robolectric and provides the helpers the game tests share: the
 * preference file, running queued main-thread work, building the menu and clicking its buttons.
 * Tests seed preferences before building the menu, then check fonts, the sound toggle, the records
 * list, the rate prompt's counting and the quit paths. An interstitial that only counts fetches
 * replaces the menu's own, so each leaving path can be checked for asking for exactly one ad.
 */
package com.tordato.android.birdsgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.millennialmedia.android.MMInterstitial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	static final String STORE_PAGE = "market://details?id=com.tordato.android.birdsgame";

	/** Counts the fetches that the activities ask of the interstitial. */
	static class CountingInterstitial extends MMInterstitial {
		int fetches;

		CountingInterstitial(Context context) {
			super(context);
		}

		@Override
		public void fetch() {
			fetches++;
		}
	}

	static SharedPreferences prefs() {
		// Opens the same named file the activities read and write, so values put here before an
		// activity is built are the ones it sees.
		return RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE);
	}

	static void idle() {
		// Runs everything queued on the main looper, so the effects of a click or a dialog button
		// are in place before asserting.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static MainActivity menu() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The menu shown again, as when the user comes back to it from the game. */
	static void comeBack(ActivityController<MainActivity> controller) {
		// Takes the same activity through onPause, onStop, onRestart, onStart and onResume without
		// recreating it, so the start-up count is checked again.
		controller.pause().stop().restart().resume();
	}

	static String fontOf(View view) {
		// Robolectric's typeface shadow records the font's asset path as its family name.
		return shadowOf(((TextView) view).getTypeface()).getFontDescription().getFamilyName();
	}

	static void click(MainActivity menu, int id) {
		menu.findViewById(id).performClick();
		idle();
	}

	static CountingInterstitial countFetches(MainActivity menu) {
		CountingInterstitial interstitial = new CountingInterstitial(menu);
		// Replaces the ad the menu created during setup, so only fetches made after this call are
		// counted.
		menu.interstitial = interstitial;
		return interstitial;
	}

	static void assertOpened(MainActivity menu, String uri) {
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(uri, intent.getDataString());
	}

	@Test
	public void menuOpensWithItsFontsSoundButtonAndAds() {
		MainActivity menu = menu();

		assertEquals("fonts/Singapore.ttf", fontOf(menu.findViewById(R.id.mainTextView)));
		for (int id : new int[] {R.id.bt_start, R.id.bt_record, R.id.bt_soundon, R.id.bt_soundoff, R.id.bt_exit,
				R.id.radio_easy, R.id.radio_normal, R.id.radio_hard}) {
			assertEquals("fonts/JandaSillyMonkey.ttf", fontOf(menu.findViewById(id)));
		}
		// With sound on by default, the button that turns it off is the one shown.
		assertEquals(View.GONE, menu.findViewById(R.id.bt_soundon).getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.bt_soundoff).getVisibility());
		assertTrue(menu.appnext.isBubbleVisible());
	}

	@Test
	public void recordsListEachLevelsBestTime() {
		prefs().edit().putInt(MainActivity.KEY_RECORDEASY, 42).putInt(MainActivity.KEY_RECORDHARD, 97).commit();
		MainActivity menu = menu();

		click(menu, R.id.bt_record);

		// A level with no stored time reads "No record yet."
		assertEquals("EASY: 42s\nNORMAL: No record yet.\nHARD: 97s",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void soundButtonStoresTheChoiceAndSwaps() {
		MainActivity menu = menu();

		click(menu, R.id.bt_soundoff);
		assertFalse(prefs().getBoolean(MainActivity.KEY_SOUND, true));
		assertEquals(View.VISIBLE, menu.findViewById(R.id.bt_soundon).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.bt_soundoff).getVisibility());

		// A fresh menu reads the stored choice, so the button to turn sound back on is shown from
		// the start.
		menu = menu();
		assertEquals(View.VISIBLE, menu.findViewById(R.id.bt_soundon).getVisibility());
		click(menu, R.id.bt_soundon);
		assertTrue(prefs().getBoolean(MainActivity.KEY_SOUND, false));
		assertEquals(View.VISIBLE, menu.findViewById(R.id.bt_soundoff).getVisibility());
	}

	@Test
	public void rateOpensTheStoreAndNeverAsksAgain() {
		// A count of 4 makes the rate prompt appear as soon as this menu is set up.
		prefs().edit().putInt(MainActivity.RATECOUNT, 4).commit();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();

		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		prompt.findViewById(R.id.bt_rateus).performClick();
		idle();

		assertFalse(prompt.isShowing());
		assertOpened(controller.get(), STORE_PAGE);
		for (int start = 0; start < 5; start++) {
			comeBack(controller);
			// The latest dialog stays the same object on each of five returns, so no new prompt
			// was made.
			assertTrue(ShadowDialog.getLatestDialog() == prompt);
		}
	}

	@Test
	public void laterAsksAgainFiveStartsLaterAndNoNeverAsksAgain() {
		prefs().edit().putInt(MainActivity.RATECOUNT, 4).commit();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_rememberlater).performClick();
		idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// After Later, four returns show nothing and the fifth brings the prompt back.
		for (int start = 0; start < 4; start++) {
			comeBack(controller);
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
		comeBack(controller);
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());

		prompt.findViewById(R.id.bt_rateusno).performClick();
		idle();
		// No opens nothing, and the five returns after it make no new prompt.
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
		for (int start = 0; start < 5; start++) {
			comeBack(controller);
			assertTrue(ShadowDialog.getLatestDialog() == prompt);
		}
	}

	@Test
	public void backHidesTheBubbleThenLeaveFetchesTheAdAndLeaves() {
		MainActivity menu = menu();
		CountingInterstitial interstitial = countFetches(menu);

		// The first back press only hides the bubble; the second opens the quit dialog.
		menu.onBackPressed();
		assertFalse(menu.appnext.isBubbleVisible());
		assertFalse(menu.isFinishing());

		menu.onBackPressed();
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, interstitial.fetches);
		assertTrue(menu.isFinishing());
	}

	@Test
	public void rateOnTheQuitDialogOpensTheStoreAndLeavesAtOnceAfter() {
		MainActivity menu = menu();
		menu.onBackPressed();
		menu.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertOpened(menu, STORE_PAGE);
		assertTrue(menu.isFinishing());

		menu = menu();
		CountingInterstitial interstitial = countFetches(menu);
		// Taken before the back presses; the same object afterwards means that once the user has
		// rated, no new quit dialog is shown and back leaves at once.
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		menu.onBackPressed();
		menu.onBackPressed();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == quit);
		assertEquals(1, interstitial.fetches);
		assertTrue(menu.isFinishing());
	}

	@Test
	public void exitFetchesTheAdAndCloses() {
		MainActivity menu = menu();
		CountingInterstitial interstitial = countFetches(menu);

		click(menu, R.id.bt_exit);

		assertEquals(1, interstitial.fetches);
		assertTrue(menu.isFinishing());
	}
}
