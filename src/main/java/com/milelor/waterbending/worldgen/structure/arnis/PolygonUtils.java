package com.milelor.waterbending.worldgen.structure.arnis;

import java.util.ArrayList;
import java.util.List;

/**
 * Polygon geometry helpers for arnis structure building.
 * Provides standard polygon shapes, centroids, bounding boxes and outward normals.
 */
public final class PolygonUtils {
    /**
     * Static helpers only; polygons are lists of {x, z} int pairs whose last point repeats the
     * first.
     */
    private PolygonUtils() {}

    /**
     * Generate a rectangular polygon (closed).
     *
     * @param w Width (X axis)
     * @param d Depth (Z axis)
     * @return List of [x, z] points forming closed polygon
     */
    public static List<int[]> rectangle(int w, int d) {
        // Four corners plus the repeated start, so callers can walk edges i to i+1 without
        // wrapping.
        List<int[]> pts = new ArrayList<>(5);
        pts.add(new int[]{0, 0});
        pts.add(new int[]{w, 0});
        pts.add(new int[]{w, d});
        pts.add(new int[]{0, d});
        pts.add(new int[]{0, 0});
        return pts;
    }

    /**
     * Generate an L-shaped polygon (closed).
     * A rectangle with a rectangular notch cut from one corner.
     *
     * @param w     Total width (X axis)
     * @param d     Total depth (Z axis)
     * @param cutW  Width of the cut-out notch
     * @param cutD  Depth of the cut-out notch
     * @return List of [x, z] points forming closed L-shape
     */
    public static List<int[]> lShape(int w, int d, int cutW, int cutD) {
        // The notch is cut from the (w, d) corner; cutW >= w or cutD >= d gives a degenerate or
        // self-crossing outline.
        List<int[]> pts = new ArrayList<>(7);
        pts.add(new int[]{0, 0});
        pts.add(new int[]{w, 0});
        pts.add(new int[]{w, d - cutD});
        pts.add(new int[]{w - cutW, d - cutD});
        pts.add(new int[]{w - cutW, d});
        pts.add(new int[]{0, d});
        pts.add(new int[]{0, 0});
        return pts;
    }

    /**
     * Generate a T-shaped polygon (closed).
     * A wide base with a narrower vertical stem.
     *
     * @param w     Total width (X axis)
     * @param d     Base depth (Z axis)
     * @param armW  Width of the vertical stem arm
     * @param armD  Length of the vertical stem
     * @return List of [x, z] points forming closed T-shape
     */
    public static List<int[]> tShape(int w, int d, int armW, int armD) {
        // Integer division centres the stem, biased one block west when w - armW is odd; e.g. w=9,
        // armW=4 gives armStart=2.
        int armStart = (w - armW) / 2;
        List<int[]> pts = new ArrayList<>(9);
        pts.add(new int[]{0, 0});
        pts.add(new int[]{w, 0});
        pts.add(new int[]{w, d});
        // The stem extends past the base to z = d + armD, so the bounding box depth is d + armD,
        // not d.
        pts.add(new int[]{armStart + armW, d});
        pts.add(new int[]{armStart + armW, d + armD});
        pts.add(new int[]{armStart, d + armD});
        pts.add(new int[]{armStart, d});
        pts.add(new int[]{0, d});
        pts.add(new int[]{0, 0});
        return pts;
    }

    /**
     * Generate a U-shaped polygon (closed).
     * A rectangle with an inner courtyard cut from the top edge.
     *
     * @param w     Total width (X axis)
     * @param d     Total depth (Z axis)
     * @param gapW  Width of the central gap/courtyard
     * @param gapD  Depth of the central gap/courtyard
     * @return List of [x, z] points forming closed U-shape
     */
    public static List<int[]> uShape(int w, int d, int gapW, int gapD) {
        // Same centring as tShape; the gap is cut inward from z = d, so gapD must stay below d to
        // keep the base joined.
        int gapStart = (w - gapW) / 2;
        List<int[]> pts = new ArrayList<>(9);
        pts.add(new int[]{0, 0});
        pts.add(new int[]{w, 0});
        pts.add(new int[]{w, d});
        pts.add(new int[]{gapStart + gapW, d});
        pts.add(new int[]{gapStart + gapW, d - gapD});
        pts.add(new int[]{gapStart, d - gapD});
        pts.add(new int[]{gapStart, d});
        pts.add(new int[]{0, d});
        pts.add(new int[]{0, 0});
        return pts;
    }

    /**
     * Generate a regular hexagon (closed).
     *
     * @param radius  Distance from center to each vertex
     * @return List of [x, z] points forming closed hexagon
     */
    public static List<int[]> hexagon(int radius) {
        List<int[]> pts = new ArrayList<>(7);
        // Center at (radius, radius) so all points are ≥0
        int cx = radius;
        int cz = radius;
        for (int i = 0; i < 6; i++) {
            // Starting at -30 degrees puts vertices at 30-degree offsets, giving flat edges along
            // z; coordinates are rounded, so edges are not exactly equal.
            double angle = Math.PI / 3.0 * i - Math.PI / 6.0;
            int x = cx + (int) Math.round(radius * Math.cos(angle));
            int z = cz + (int) Math.round(radius * Math.sin(angle));
            pts.add(new int[]{x, z});
        }
        // Close the polygon
        pts.add(new int[]{pts.get(0)[0], pts.get(0)[1]});
        return pts;
    }

    /**
     * Build a polygon from an explicit array of corner points.
     * The polygon is automatically closed if not already.
     *
     * @param rawPoints  Array of {x, z} coordinate pairs
     * @return Closed list of [x, z] points
     */
    public static List<int[]> custom(int[][] rawPoints) {
        // Each point is cloned, so later edits to rawPoints do not reach the result.
        List<int[]> pts = new ArrayList<>(rawPoints.length + 1);
        for (int[] p : rawPoints) {
            pts.add(p.clone());
        }
        // Auto-close if needed
        if (pts.size() >= 2) {
            int[] first = pts.get(0);
            int[] last = pts.get(pts.size() - 1);
            if (first[0] != last[0] || first[1] != last[1]) {
                pts.add(new int[]{first[0], first[1]});
            }
        }
        return pts;
    }

    /**
     * Compute the centroid of a polygon (integer arithmetic).
     *
     * @param polygon  Polygon vertices, first==last closing point
     * @return {cx, cz} centroid coordinates
     */
    public static int[] centroid(List<int[]> polygon) {
        long sumX = 0, sumZ = 0;
        // The input must be closed; an unclosed list drops its real last vertex, and a list of one
        // point gives n = 0 and divides by zero.
        int n = polygon.size() - 1; // exclude closing duplicate
        for (int i = 0; i < n; i++) {
            sumX += polygon.get(i)[0];
            sumZ += polygon.get(i)[1];
        }
        // This is the vertex mean, not the area centroid, truncated toward zero; e.g. the closed
        // rectangle(5, 3) gives {2, 1}.
        return new int[]{(int)(sumX / n), (int)(sumZ / n)};
    }

    /**
     * Get the outward-facing normal vector for an exterior wall edge.
     * Uses the polygon's winding (the sign of its area) to determine which
     * perpendicular direction points away from the building interior, so it
     * holds for concave shapes too.
     *
     * @param p1       Edge start vertex
     * @param p2       Edge end vertex
     * @param polygon  The closed polygon the edge belongs to
     * @return int[2] unit direction vector [nx, nz] (each component ∈ {-1, 0, 1})
     */
    public static int[] outwardNormal(int[] p1, int[] p2, List<int[]> polygon) {
        // Edge direction
        int tx = p2[0] - p1[0];
        int tz = p2[1] - p1[1];
        // Two perpendicular normals: rotate edge 90° CW and CCW
        int n1x = -tz, n1z = tx;  // Clockwise

        // Twice the signed area (shoelace). It is positive for the vertex order the shapes above
        // use ((0, 0), then (w, 0), then (w, d)), whose outside lies on the counterclockwise side.
        long area2 = 0;
        for (int i = 0; i < polygon.size() - 1; i++) {
            area2 += (long)polygon.get(i)[0] * polygon.get(i + 1)[1] - (long)polygon.get(i + 1)[0] * polygon.get(i)[1];
        }
        int nx, nz;
        if (area2 < 0) {
            nx = n1x; nz = n1z;
        } else {
            // Use counterclockwise normal
            nx = tz; nz = -tx;
        }
        // Normalize to unit component
        return new int[]{Integer.signum(nx), Integer.signum(nz)};
    }

    /**
     * Get bounding box of a polygon (min_x, min_z, max_x, max_z).
     */
    public static int[] boundingBox(List<int[]> polygon) {
        // An empty polygon leaves the sentinels in place, returning MAX/MIN values instead of a
        // box.
        int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE;
        int minZ = Integer.MAX_VALUE, maxZ = Integer.MIN_VALUE;
        for (int[] p : polygon) {
            minX = Math.min(minX, p[0]); maxX = Math.max(maxX, p[0]);
            minZ = Math.min(minZ, p[1]); maxZ = Math.max(maxZ, p[1]);
        }
        return new int[]{minX, minZ, maxX, maxZ};
    }

    /**
     * Translate a polygon so its bounding box starts at (offsetX, offsetZ).
     */
    public static List<int[]> translate(List<int[]> polygon, int offsetX, int offsetZ) {
        // Shifts the whole shape so its minimum corner lands on the offset; e.g. a hexagon already
        // at min (0,0) is moved by exactly (offsetX, offsetZ).
        int[] bb = boundingBox(polygon);
        int dx = offsetX - bb[0];
        int dz = offsetZ - bb[1];
        List<int[]> result = new ArrayList<>(polygon.size());
        for (int[] p : polygon) {
            result.add(new int[]{p[0] + dx, p[1] + dz});
        }
        return result;
    }
}
