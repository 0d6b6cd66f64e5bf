package com.milelor.waterbending.worldgen.structure.arnis;

import java.util.ArrayList;
import java.util.List;

/**
 * Integer Bresenham lines on the XZ plane at a fixed Y.
 *
 * @see FloodFill
 */
public final class Bresenham {

    private Bresenham() {
    }

    /**
     * Rasterise the segment from (x1, z1) to (x2, z2).
     * <p>
     * Both ends are included and consecutive points touch on a side or a corner (8-connected),
     * so a diagonal step moves x and z together.
     *
     * @return points as {x, y, z}, in order from the first end to the second
     */
    public static List<int[]> lineXZ(int x1, int z1, int x2, int z2, int y) {
        int dx = Math.abs(x2 - x1);
        int dz = Math.abs(z2 - z1);
        int sx = x1 < x2 ? 1 : -1;
        int sz = z1 < z2 ? 1 : -1;
        // The error term tracks both axes at once, so steep and shallow lines share one loop.
        int err = dx - dz;

        // The line holds exactly max(dx, dz) + 1 points: (0, 0) to (3, 1) gives (0,0), (1,0),
        // (2,1), (3,1).
        List<int[]> points = new ArrayList<>(Math.max(dx, dz) + 1);
        int x = x1, z = z1;
        while (true) {
            points.add(new int[]{x, y, z});
            if (x == x2 && z == z2) break;
            int e2 = 2 * err;
            // Both branches may run in one pass, which is the diagonal step. Equal ends give a
            // single point.
            if (e2 > -dz) {
                err -= dz;
                x += sx;
            }
            if (e2 < dx) {
                err += dx;
                z += sz;
            }
        }
        return points;
    }
}
