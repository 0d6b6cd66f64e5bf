/*
 * Static client-side copy of both hands' ball counts and sizes plus a damage value. update
 * overwrites all five together. A hand counts as holding balls only when its count is above zero.
 */
package com.milelor.waterbending.client;

public class ClientBallInventory {
    public static int leftCount = 0;
    public static int rightCount = 0;
    public static float leftSize = 0;
    public static float rightSize = 0;
    public static float damage = 15.0f;

    public static void update(int lc, int rc, float ls, float rs, float d) {
        leftCount = lc;
        rightCount = rc;
        leftSize = ls;
        rightSize = rs;
        damage = d;
    }

    public static boolean hasLeft() { return leftCount > 0; }
    public static boolean hasRight() { return rightCount > 0; }
    public static boolean hasAny() { return leftCount > 0 || rightCount > 0; }
}
