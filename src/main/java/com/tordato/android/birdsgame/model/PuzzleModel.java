/*
 * Stores a square tile puzzle as a flat list where index i is solved when it holds the value i.
 * The constructor fills the list with 0..edge*edge-1 and shuffles it until no tile is in place.
 * Callers then swap tiles with changeCels and test them with isCorrect or correct.
 */
package com.tordato.android.birdsgame.model;

import java.util.ArrayList;
import java.util.Collections;

public class PuzzleModel {

    private ArrayList<Integer> grid;
    private LEVEL level;
    private int edge;

    /**
     * Edge is 3, 4 or 5 by level; a null level leaves edge at 0 and an empty grid.
     */
    public PuzzleModel(LEVEL level) {
        this.level = level;

        if (this.level == LEVEL.EASY) {
            edge = 3;
        } else if (this.level == LEVEL.NORMAL) {
            edge = 4;
        } else if (this.level == LEVEL.HARD) {
            edge = 5;
        }

        grid = new ArrayList<>();

        for (int i = 0; i < edge * edge; i++) {
            grid.add(i);
        }

        // Reshuffle until no tile starts in its solved position
        boolean gridOk = false;
        // Each try reshuffles the whole list, so a 3x3 grid may take several rounds.
        while (!gridOk) {
            Collections.shuffle(grid);
            gridOk = true;
            for (int i = 0; i < edge * edge; i++) {
                if (grid.get(i) == i) {
                    gridOk = false;
                }
            }
        }
    }

    public int getEdge() {
        return edge;
    }

    public int cell(int pos) {
        return grid.get(pos);
    }

    /**
     * Swapping keeps the list a permutation.
     */
    public void changeCels(int pos1, int pos2) {
        int temp = grid.get(pos1);
        grid.set(pos1, grid.get(pos2));
        grid.set(pos2, temp);
    }

    public boolean isCorrect(int i) {
        return grid.get(i) == i;
    }

    public boolean correct() {
        for (int i = 0; i < edge * edge; i++) {
            if (grid.get(i) != i)
                return false;
        }
        return true;
    }

    public static enum LEVEL {EASY, NORMAL, HARD}
}
