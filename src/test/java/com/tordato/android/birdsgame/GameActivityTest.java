/*
 * Drives the game screen end to end under Robolectric: each test starts the menu, picks a level,
 * presses Start and builds the game from the intent that press fires. Pieces are tapped through
 * the grid, and the tests check tints, swaps, sounds, the solved screen, stored records and the
 * end dialog's buttons. The private puzzle model is read by reflection so the tests know where
 * each tile sits and can solve any shuffle. Preferences and the interstitial-counting helper come
 * from MainActivityTest.
 */
package com.tordato.android.birdsgame;

import static com.tordato.android.birdsgame.MainActivityTest.click;
import static com.tordato.android.birdsgame.MainActivityTest.idle;
import static com.tordato.android.birdsgame.MainActivityTest.prefs;
import static com.tordato.android.birdsgame.model.PuzzleModelTest.positionOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.tordato.android.birdsgame.MainActivityTest.CountingInterstitial;
import com.tordato.android.birdsgame.model.PuzzleModel;
import com.tordato.android.birdsgame.model.PuzzleModel.LEVEL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	/**
	 * A tap's tint matches these only if its colour and mode equal them; SRC_ATOP paints over just
	 * the piece's own pixels.
	 */
	static final PorterDuffColorFilter RED = tint("#66991111"), GREEN = tint("#66119911"), CLEAR = tint("#00FFFFFF");

	MainActivity menu;

	static PorterDuffColorFilter tint(String color) {
		return new PorterDuffColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_ATOP);
	}

	@Before
	public void openMenu() {
		// Every source the players load gets a 200 ms length and no preparation delay, so
		// isPlaying can be checked right after a tap.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		menu = MainActivityTest.menu();
	}

	/** Checks the level's choice, if any, presses Start and opens the game it starts. */
	GameActivity start(int levelId) {
		// An id of 0 leaves the menu's level choice as it stands, which the first row of the start
		// test expects to be NORMAL.
		if (levelId != 0) {
			((RadioButton) menu.findViewById(levelId)).setChecked(true);
		}
		click(menu, R.id.bt_start);
		// The game is built from the very intent the menu fired, so it gets whatever extras Start
		// put in it.
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(GameActivity.class, intent).setup().get();
	}

	static PuzzleModel model(GameActivity game) throws Exception {
		// Reads the field by name, so the game must keep a field called puzzleModel.
		Field field = GameActivity.class.getDeclaredField("puzzleModel");
		field.setAccessible(true);
		return (PuzzleModel) field.get(game);
	}

	static GridView grid(GameActivity game) {
		return game.findViewById(R.id.gv_game);
	}

	/** Scrolls the grid to the piece at the position and taps it. */
	static ImageView tap(GameActivity game, int position) {
		GridView grid = grid(game);
		grid.setSelection(position);
		idle();
		// The grid holds views only for the rows on screen, so the child index is the position
		// minus the first visible one.
		ImageView cell = (ImageView) grid.getChildAt(position - grid.getFirstVisiblePosition());
		grid.performItemClick(cell, position, position);
		idle();
		return cell;
	}

	/** Swaps every piece home, the last swap solving the puzzle. */
	static void solve(GameActivity game) throws Exception {
		PuzzleModel model = model(game);
		for (int i = 0; i < model.getEdge() * model.getEdge(); i++) {
			int home = positionOf(model, i);
			if (home != i) {
				tap(game, i);
				tap(game, home);
			}
		}
	}

	@Test
	public void startShowsTheCheckedLevelsPiecesNoneHome() throws Exception {
		// Each row holds the radio id to check, the level ordinal it stores and its piece count;
		// 16 pieces give sqrt(16) = 4 columns.
		int[][] choices = {{0, LEVEL.NORMAL.ordinal(), 16}, {R.id.radio_easy, LEVEL.EASY.ordinal(), 9},
				{R.id.radio_normal, LEVEL.NORMAL.ordinal(), 16}, {R.id.radio_hard, LEVEL.HARD.ordinal(), 25}};
		for (int[] choice : choices) {
			GameActivity game = start(choice[0]);

			assertEquals(choice[1], prefs().getInt(MainActivity.KEY_LEVEL, -1));
			assertEquals(choice[2], grid(game).getAdapter().getCount());
			assertEquals((int) Math.sqrt(choice[2]), grid(game).getNumColumns());
			for (int i = 0; i < choice[2]; i++) {
				assertFalse(model(game).isCorrect(i));
			}
		}
	}

	@Test
	public void tapsTintClickAndSwapPieces() throws Exception {
		GameActivity game = start(R.id.radio_easy);
		PuzzleModel model = model(game);
		int home = positionOf(model, 0);
		// Taken before any tap, so the identity check below proves the swap moved this same piece
		// to position 0.
		Object homePiece = grid(game).getAdapter().getItem(home);

		ImageView first = tap(game, 0);
		assertEquals(RED, first.getColorFilter());
		assertTrue(game.mPlayerDot1.isPlaying());

		ImageView second = tap(game, home);
		assertTrue(model.isCorrect(0));
		assertTrue(homePiece == grid(game).getAdapter().getItem(0));
		assertEquals(GREEN, first.getColorFilter());
		// The piece that was at position 0 lands on the home cell and turns it green only if that
		// was its own home, which the shuffle leaves to chance.
		assertEquals(model.isCorrect(home) ? GREEN : CLEAR, second.getColorFilter());
		assertTrue(game.mPlayerDot2.isPlaying());
	}

	@Test
	public void noTapPlaysWithSoundOff() {
		prefs().edit().putBoolean(MainActivity.KEY_SOUND, false).commit();
		GameActivity game = start(R.id.radio_easy);

		tap(game, 0);

		assertFalse(game.mPlayerDot1.isPlaying());
		assertFalse(game.mPlayerDot2.isPlaying());
	}

	@Test
	public void solvingShowsThePictureStoresTheRecordAndYesPlaysTheNextPicture() throws Exception {
		// With the image index seeded at 7, solving leaves 0 stored.
		prefs().edit().putInt(MainActivity.KEY_IMAGE, 7).commit();
		GameActivity game = start(R.id.radio_easy);

		solve(game);

		assertEquals(View.GONE, grid(game).getVisibility());
		assertEquals(View.VISIBLE, game.findViewById(R.id.iv_solved).getVisibility());
		assertTrue(game.mPlayerPart.isPlaying());
		assertEquals(0, prefs().getInt(MainActivity.KEY_IMAGE, -1));
		// MAX_VALUE stands for no record, so getting anything else proves the solve stored a time.
		int record = prefs().getInt(MainActivity.KEY_RECORDEASY, Integer.MAX_VALUE);
		assertNotEquals(Integer.MAX_VALUE, record);
		AlertDialog end = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(game.getString(R.string.dlg_newrecord), shadowOf(end).getMessage().toString());

		MainActivity.mainActivity = null; // as when the process was killed and the game restored
		// Yes finishes this game and starts a new GameActivity.
		end.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(game.isFinishing());
		Intent next = shadowOf(game).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());

		// The records dialog's first line shows the time the solve just stored.
		click(menu, R.id.bt_record);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.startsWith("EASY: " + record + "s\n"));
	}

	@Test
	public void solvingSlowerSaysPlayAgainAndNoStays() throws Exception {
		// A stored best of 0 seconds cannot be beaten, so this solve is always the slower one.
		prefs().edit().putInt(MainActivity.KEY_RECORDHARD, 0).commit();
		GameActivity game = start(R.id.radio_hard);

		solve(game);

		AlertDialog end = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(game.getString(R.string.dlg_playagain), shadowOf(end).getMessage().toString());
		// No closes the dialog and leaves the solved game open, starting nothing.
		end.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(end.isShowing());
		assertFalse(game.isFinishing());
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void backHidesTheBubbleThenFetchesTheAdAndReturnsToTheMenu() {
		GameActivity game = start(0);
		CountingInterstitial interstitial = new CountingInterstitial(game);
		game.interstitial = interstitial;

		// The first back press leaves the game open; only the second fetches the ad and finishes.
		game.onBackPressed();
		assertFalse(game.isFinishing());
		game.onBackPressed();

		assertEquals(1, interstitial.fetches);
		assertTrue(game.isFinishing());
	}

	@Test
	public void aRecordIsKeptOnlyWhenTheTimeIsBetter() {
		GameActivity game = start(0);
		// Indexed by ordinal, so the keys follow LEVEL's declaration order.
		String[] keys = {MainActivity.KEY_RECORDEASY, MainActivity.KEY_RECORDNORMAL, MainActivity.KEY_RECORDHARD};
		for (LEVEL level : LEVEL.values()) {
			// The first time is stored, an equal time is refused, and only a lower one replaces
			// it.
			assertTrue(game.saveRecord(level, 30));
			assertFalse(game.saveRecord(level, 30));
			assertTrue(game.saveRecord(level, 20));
			assertEquals(20, prefs().getInt(keys[level.ordinal()], Integer.MAX_VALUE));
		}
	}
}
