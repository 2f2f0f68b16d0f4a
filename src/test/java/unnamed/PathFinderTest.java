/*
 * Calls PathFinder.findPath directly on plain grids, where -1 marks a blocked cell, start and goal
 * are given as column then row, and each step is {column, row}. It checks a detour round a wall
 * that ends at the start, and the empty result for a blocked, cut-off or too distant goal.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/**
 * PathFinder's wavefront on a walk grid, cells[row][column], outside the phone.
 */
public class PathFinderTest {
    /**
     * 12 by 12, with column 5 blocked in rows 0 to 7 and open in rows 8 to 11, so going from
     * column 3 to column 7 means going round underneath.
     */
    static int[][] grid() {
        int[][] cells = new int[12][12];
        for (int row = 0; row < 8; row++) {
            cells[row][5] = -1;
        }
        return cells;
    }

    @Test
    public void aPathGoesRoundAWallAndEndsAtTheStart() {
        int[][] cells = grid();
        Vector<?> path = PathFinder.findPath(cells, 3, 2, 7, 2);
        assertTrue(path.size() > 10);
        for (Object step : path) {
            int[] tile = (int[]) step;
            assertTrue(cells[tile[1]][tile[0]] >= 0);
        }
        assertArrayEquals(new int[] {3, 2}, (int[]) path.lastElement());
    }

    @Test
    public void aBlockedGoalOneCutOffOrOneOutsideTheWindowHasNoPath() {
        // Goal 5,2 lies on the wall; walling rows 8 to 11 cuts the sides apart; on an open 40 by
        // 40 grid, goals 28 columns or 23 rows away still give no path.
        assertTrue(PathFinder.findPath(grid(), 3, 2, 5, 2).isEmpty());
        int[][] cut = grid();
        for (int row = 8; row < 12; row++) {
            cut[row][5] = -1;
        }
        assertTrue(PathFinder.findPath(cut, 8, 2, 3, 2).isEmpty());
        int[][] wide = new int[40][40];
        assertTrue(PathFinder.findPath(wide, 2, 2, 30, 2).isEmpty());
        assertTrue(PathFinder.findPath(wide, 2, 25, 2, 2).isEmpty());
    }
}
