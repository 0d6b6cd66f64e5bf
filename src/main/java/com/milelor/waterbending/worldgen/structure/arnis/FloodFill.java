package com.milelor.waterbending.worldgen.structure.arnis;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

/**
 * Flood fill to fill closed polygons on the XZ plane.
 * <p>
 * Algorithm:
 * <ol>
 *   <li>Compute bounding box of the polygon</li>
 *   <li>Traverse edges via Bresenham to build the edge map (bitset)</li>
 *   <li>Scan in a grid pattern with interval =
 *       {@code clamp((max(width, height) / 7), 1, 12)}</li>
 *   <li>For each scan seed not in edge map and inside polygon,
 *       run BFS flood fill collecting all interior coordinates</li>
 * </ol>
 *
 * @see PolygonUtils
 * @see Bresenham
 */
public final class FloodFill {

    private FloodFill() {
    }

    /**
     * Fill a closed polygon with all interior coordinates via grid seeds + BFS.
     * <p>
     * The polygon is processed as a closed shape. The returned list contains
     * all interior points but NOT edge/boundary points (which are in the
     * bitmap separately).
     *
     * @param polygon closed polygon as (x, z) int pairs
     * @return list of interior (x, z) coordinates inside the polygon
     */
    public static List<int[]> fill(List<int[]> polygon) {
        // A closed polygon repeats its first point at the end, so a triangle takes 4 entries.
        // Anything shorter yields no fill.
        if (polygon.size() < 4) {
            return Collections.emptyList();
        }

        // Bounding box
        int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE;
        int minZ = Integer.MAX_VALUE, maxZ = Integer.MIN_VALUE;
        for (int[] p : polygon) {
            minX = Math.min(minX, p[0]);
            maxX = Math.max(maxX, p[0]);
            minZ = Math.min(minZ, p[1]);
            maxZ = Math.max(maxZ, p[1]);
        }

        // Boxes above 25,000,000 cells return empty instead of allocating two bitmaps of about 3.1
        // MB each.
        long area = (long) (maxX - minX + 1) * (maxZ - minZ + 1);
        if (area > 25_000_000) {
            return Collections.emptyList();
        }

        // Build edge map
        CoordinateBitmap edges = new CoordinateBitmap(minX, minZ, maxX, maxZ);
        // Only consecutive pairs are joined, so the last point must equal the first for the edge
        // map to be closed.
        for (int i = 0; i < polygon.size() - 1; i++) {
            int[] p1 = polygon.get(i);
            int[] p2 = polygon.get(i + 1);
            // Each returned point is read as x at [0] and z at [2].
            List<int[]> linePoints = Bresenham.lineXZ(p1[0], p1[1], p2[0], p2[1], 0);
            for (int[] pt : linePoints) {
                edges.set(pt[0], pt[2]);
            }
        }

        // Scan + flood fill
        int bboxW = maxX - minX + 1;
        int bboxH = maxZ - minZ + 1;
        // Seed spacing examples: a 50-wide box gives 50 / 7 = 7, and 100 gives 14, clamped to 12.
        // Anything under 7 gives 0, raised to 1. Seeds start half a step in from the box edge.
        int step = Math.max(1, Math.min(12, Math.max(bboxW, bboxH) / 7));

        CoordinateBitmap visited = new CoordinateBitmap(minX, minZ, maxX, maxZ);
        List<int[]> result = new ArrayList<>();

        for (int x = minX + step / 2; x <= maxX; x += step) {
            for (int z = minZ + step / 2; z <= maxZ; z += step) {
                // Each connected region is filled once, because later seeds inside it are already
                // visited. Only regions that contain at least one seed point get filled.
                if (visited.contains(x, z)) {
                    continue;
                }
                if (edges.contains(x, z)) {
                    continue;
                }
                // The ray test stops a seed that lies in the box but outside the shape from
                // flooding the exterior.
                if (pointInPolygon(x, z, polygon)) {
                    bfs(x, z, minX, minZ, maxX, maxZ, edges, visited, result, polygon);
                }
            }
        }

        return result;
    }

    // ── BFS flood fill ──────────────────────────────────────────────────────

    private static void bfs(int seedX, int seedZ,
                             int minX, int minZ, int maxX, int maxZ,
                             CoordinateBitmap edges, CoordinateBitmap visited,
                             List<int[]> result, List<int[]> polygon) {
        Deque<int[]> queue = new ArrayDeque<>();
        queue.add(new int[]{seedX, seedZ});
        visited.set(seedX, seedZ);

        // Moves are four-way only, because Bresenham lines step diagonally and a diagonal move
        // could slip between two such edge cells.
        final int[][] dirs = { {1,0}, {-1,0}, {0,1}, {0,-1} };

        while (!queue.isEmpty()) {
            int[] pos = queue.poll();
            int px = pos[0], pz = pos[1];

            // Add to result if not on the edge
            if (!edges.contains(px, pz)) {
                result.add(new int[]{px, pz});
            }

            for (int[] d : dirs) {
                int nx = px + d[0];
                int nz = pz + d[1];

                // Skip out of bounds
                if (nx < minX || nx > maxX || nz < minZ || nz > maxZ) {
                    continue;
                }
                // Skip visited
                if (visited.contains(nx, nz)) {
                    continue;
                }
                // Skip edge points
                if (edges.contains(nx, nz)) {
                    continue;
                }

                // Cells are marked visited when enqueued rather than when dequeued, so no cell is
                // queued twice.
                visited.set(nx, nz);
                queue.add(new int[]{nx, nz});
            }
        }
    }

    // ── Ray casting point-in-polygon ────────────────────────────────────────

    /**
     * Standard ray casting algorithm: cast a horizontal ray from the point
     * and count edge crossings. Odd count = inside.
     *
     * @param testX point X
     * @param testZ point Z
     * @param polygon closed polygon as (x, z) int pairs
     * @return true if the point is inside the polygon
     */
    public static boolean pointInPolygon(int testX, int testZ, List<int[]> polygon) {
        boolean inside = false;
        int n = polygon.size();
        // j trails i, so the first pair checked is the closing edge from the last point to the
        // first.
        for (int i = 0, j = n - 1; i < n; j = i++) {
            int xi = polygon.get(i)[0], zi = polygon.get(i)[1];
            int xj = polygon.get(j)[0], zj = polygon.get(j)[1];

            // Edges with zi == zj never pass this test, which also keeps the division below from
            // dividing by zero. Points exactly on an edge can fall either way, and fill excludes
            // edge cells through the edge map.
            if ((zi > testZ) != (zj > testZ)) {
                double intersectX = (double) (xj - xi) * (testZ - zi) / (zj - zi) + xi;
                if (testX < intersectX) {
                    inside = !inside;
                }
            }
        }
        return inside;
    }
}
