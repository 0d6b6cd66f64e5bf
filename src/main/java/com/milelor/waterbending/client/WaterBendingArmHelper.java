/*
 * Three static flags that WaterBendingClient rewrites on each tick that has a player and level.
 */
package com.milelor.waterbending.client;

public class WaterBendingArmHelper {
    public static boolean isBending = false;
    public static boolean isParting = false;
    public static boolean isHealing = false;
}
