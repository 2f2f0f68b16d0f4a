/*
 * Finds a four-way path between two grid cells with a wavefront fill followed by a walk back along
 * falling distance numbers. findPath copies a square window around the start into a private grid,
 * numbers open cells outward from the start until the goal is touched, then steps from the goal to
 * ever smaller neighbours, recording each step in map coordinates. isOpen and cellAt are
 * bounds-checked reads of that grid. searchRadius is shared static state, and a value of zero or
 * less is replaced on the next call.
 */
package unnamed;

import java.util.Vector;

// 波前搜索 及回溯
public class PathFinder {
    static int searchRadius;

    static boolean isOpen(int[][] cells, int x, int y) {
        // Open means inside the array and still 0: neither blocked nor already numbered.
        return (cells != null) && 
            (x >= 0) && (x < cells.length) && 
            (y >= 0) && (y < cells[0].length) && (cells[x][y] == 0);
    }

    static int cellAt(int[][] cells, int x, int y) {
        if ((cells != null) && 
            (x >= 0) && (x < cells.length) && 
            (y >= 0) && (y < cells[0].length)) {
            return cells[x][y];
        }

        // Outside the array or for a null array the answer is -1, the same value as a blocked
        // cell, so the walk back never picks it.
        return -1;
    }
    //波前
    static Vector findPath(int[][] cells, int startX, int startY, int endX, int endY) {
        // The search runs in a window of searchRadius (default 10) around the start. The result
        // runs from the goal back toward the start in map coordinates and is empty if either end
        // is outside the window or blocked, if it does not lead back to the start, or if start
        // equals end.
        Vector path = new Vector();

        if (searchRadius <= 0) {
            searchRadius = 10;
        }
        int sr = searchRadius;

        // Example: start (3,12) with radius 10 gives a window from (0,2) to (13,22), clipped to
        // the map; all later coordinates are relative to (x0,y0).
        int x0 = startX - sr;
        int y0 = startY - sr;
        int x1 = startX + sr;
        int y1 = startY + sr;
        if (x0 < 0)
            x0 = 0;
        if (y0 < 0)
            y0 = 0;
        // cells is indexed [y][x], so its inner length bounds x and its outer length bounds y,
        // while grid is indexed [x][y].
        if (x1 > cells[0].length)
            x1 = cells[0].length;
        if (y1 > cells.length)
            y1 = cells.length;

        startX -= x0;
        startY -= y0;
        endX -= x0;
        endY -= y0;
        int[][] grid = new int[x1 - x0][y1 - y0];
        for (int i = 0; i < grid.length; i++) {
            for (int j = 0; j < grid[i].length; j++) {
                if (cells[(j + y0)][(i + x0)] < 0) {
                    grid[i][j] = -1;
                }
            }
        }
        int cnt = 1;

        int maxDepth = 40;

        boolean calculating = true;

        // The goal is marked 9999, a value no distance reaches within 40 passes, so it stays
        // distinct from numbered cells.
        int goal = 9999;

        if ((startX >= 0) && (startX < grid.length) && 
            (startY >= 0) && (startY < grid[0].length) && 
            (endX >= 0) && (endX < grid.length) && (startY >= 0) && 
            (endY < grid[0].length) && 
            (startX >= endX - sr) && (startX < endX + sr) && 
            (startY >= endY - sr) && (startY < endY + sr) && 
            (grid[startX][startY] >= 0) && (grid[endX][endY] >= 0)) {
            grid[startX][startY] = cnt;
            grid[endX][endY] = goal;

            if ((startX != endX) || (startY != endY)) {
                // Pass m gives every open neighbour of cells holding cnt the value cnt+1. Once a
                // cnt cell touches the goal, that pass still finishes and then the loop stops; at
                // most 40 passes run.
                for (int m = 0; m < maxDepth; m++) {
                    if (!calculating)
                        break;
                    for (int x = 0; x < grid.length; x++) {
                        for (int y = 0; y < grid[x].length; y++) {
                            if (grid[x][y] != cnt)
                                continue;
                            int next = cnt + 1;
                      
                            if (isOpen(grid, x + 1, y)) {
                                grid[(x + 1)][y] = next;
                            }
                            if (isOpen(grid, x - 1, y)) {
                                grid[(x - 1)][y] = next;
                            }
                            if (isOpen(grid, x, y - 1)) {
                                grid[x][(y - 1)] = next;
                            }
                            if (isOpen(grid, x, y + 1)) {
                                grid[x][(y + 1)] = next;
                            }
           
                            int[] adjacentCell = { -1, -1, -1, -1 };
                            adjacentCell[0] = cellAt(grid, x - 1, y);
                            adjacentCell[1] = cellAt(grid, x + 1, y);
                            adjacentCell[2] = cellAt(grid, x, y - 1);
                            adjacentCell[3] = cellAt(grid, x, y + 1);

                            for (int k = 0; k < adjacentCell.length; k++) {
                                if (adjacentCell[k] == goal) {
                                    calculating = false;
                                    break;
                                }

                            }
                        }

                    }

                    cnt++;
                }

                for (int m = 0; m < maxDepth; m++)
                {
                    // Each step moves to the neighbour with the smallest positive number,
                    // preferring left, right, up, down on ties. E.g. goal (2,5) beside (2,4)=3
                    // moves there, then to (2,3)=2, then to the start (2,2)=1, giving (2,4),
                    // (2,3), (2,2) plus the offset, without the goal.
                    int[] cell = { 9999, 9999, 9999, 9999 };
                    cell[0] = cellAt(grid, endX - 1, endY);
                    cell[1] = cellAt(grid, endX + 1, endY);
                    cell[2] = cellAt(grid, endX, endY - 1);
                    cell[3] = cellAt(grid, endX, endY + 1);

                    int bestValue = 9999;
                    int bestIndex = 0;
                    for (int n = 0; n < cell.length; n++) {
                        if ((cell[n] < bestValue) && (cell[n] > 0)) {
                            bestValue = cell[n];
                            bestIndex = n;
                        }

                    }

                    // bestIndex is always 0 to 3, so every step appends one point and the path is
                    // not empty when its last element is read.
                    switch (bestIndex)
                    {
                    case 0:
                        endX--;
                        break;
                    case 1:
                        endX++;
                        break;
                    case 2:
                        endY--;
                        break;
                    case 3:
                        endY++;
                    }

                    if ((bestIndex >= 0) && (bestIndex <= 3)) {
                        int[] markPos = { endX + x0, endY + y0 };

                        path.addElement(markPos);
                    }

                    if ((endX == startX) && (endY == startY))
                        break;
                }
                grid = null;

                int[] coord = (int[])path.elementAt(path.size() - 1);

                // The path is kept only if the walk reached the start within 40 steps.
                if ((coord[0] != startX + x0) || (coord[1] != startY + y0)) {
                    path.removeAllElements();
                }

                return path;
            }

            return path;
        }

        return path;
    }
}
