/*
 * Tests the puzzle model alone: each level's grid edge, that the shuffle makes a permutation with
 * no tile at home, and that swapping tiles into place leaves the puzzle solved only after the last
 * swap. The positionOf helper is also used by the game tests to find where a tile sits.
 */
package com.tordato.android.birdsgame.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tordato.android.birdsgame.model.PuzzleModel.LEVEL;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

public class PuzzleModelTest {
	/**
	 * Scans positions upward until one holds the tile, so the tile must be in the model.
	 */
	public static int positionOf(PuzzleModel model, int tile) {
		int position = 0;
		while (model.cell(position) != tile) {
			position++;
		}
		return position;
	}

	@Test
	public void levelsGiveEdgesThreeFourAndFive() {
		assertEquals(3, new PuzzleModel(LEVEL.EASY).getEdge());
		assertEquals(4, new PuzzleModel(LEVEL.NORMAL).getEdge());
		assertEquals(5, new PuzzleModel(LEVEL.HARD).getEdge());
	}

	@Test
	public void shuffleLeavesEveryTileOnceAndNoneHome() {
		// The shuffle is random, so 100 rounds make a shuffle that leaves a tile home unlikely to
		// go unnoticed.
		for (int round = 0; round < 100; round++) {
			PuzzleModel model = new PuzzleModel(LEVEL.EASY);
			Set<Integer> tiles = new HashSet<>();
			for (int i = 0; i < 9; i++) {
				assertFalse(model.isCorrect(i));
				tiles.add(model.cell(i));
			}
			// Nine distinct values over nine cells means every tile appears exactly once.
			assertEquals(9, tiles.size());
			assertFalse(model.correct());
		}
	}

	@Test
	public void swapsBringTilesHomeAndOnlyTheLastSolves() {
		PuzzleModel model = new PuzzleModel(LEVEL.NORMAL);
		for (int i = 0; i < 16; i++) {
			int home = positionOf(model, i);
			if (home != i) {
				assertFalse(model.correct());
			}
			int moved = model.cell(i);
			// changeCels swaps the two cells, so the tile from position i ends up at the home
			// position.
			model.changeCels(i, home);
			assertTrue(model.isCorrect(i));
			assertEquals(moved, model.cell(home));
		}
		assertTrue(model.correct());
	}
}
