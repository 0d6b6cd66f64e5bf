package com.milelor.waterbending.client.input;

import com.milelor.waterbending.client.ClientBallInventory;
import com.milelor.waterbending.network.WaterBallFirePayload;
import com.milelor.waterbending.platform.Services;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Dual water ball firing: LMB fires water ball A, RMB fires water ball B.
 * Each has a cooldown after firing.
 */
public class DualFireInput {
    private static boolean wasAttackDown = false;
    private static boolean wasUseDown = false;
    private static int leftFireCooldown = 0;
    private static int rightFireCooldown = 0;
    /**
     * Left and right cooldowns count down once per tick; 4 ticks at 20 ticks per second gives 5
     * shots per second per hand.
     */
    private static final int FIRE_RATE = 4; // 4-tick cooldown (5/sec)

    /**
     * Check LMB / RMB to fire available water balls.
     * @return true if fire was consumed this tick
     */
    public static boolean tick(Minecraft mc, Player player, boolean hasScroll,
                               boolean shiftDown, boolean attackDown, boolean useKeyDown) {
        // Previous-key state is still recorded on early exits so a held button does not count as a
        // fresh press when firing becomes possible.
        if (!hasScroll || !ClientBallInventory.hasAny()) {
            wasAttackDown = attackDown;
            wasUseDown = useKeyDown;
            return false;
        }

        // Skip if player has compressed ball
        if (CompressInput.hasCompressedBall(mc, player)) {
            wasAttackDown = attackDown;
            wasUseDown = useKeyDown;
            return false;
        }

        // Tick down cooldowns
        if (leftFireCooldown > 0) leftFireCooldown--;
        if (rightFireCooldown > 0) rightFireCooldown--;

        boolean consumed = false;

        // LMB — fire left ball
        if (shiftDown) {
            // Shift mode: single tap
            if (attackDown && !wasAttackDown && ClientBallInventory.hasLeft()) {
                Services.NETWORK.sendToServer(new WaterBallFirePayload(0, true));
                if (player instanceof LocalPlayer lp) {
                    // Resetting swingTime and swinging suppresses the arm swing that the attack
                    // key would otherwise start.
                    lp.swingTime = 0;
                    lp.swinging = false;
                }
                consumed = true;
            }
        } else {
            // Normal mode: hold to fire every FIRE_RATE ticks, cancelling the swing animation
            if (attackDown && ClientBallInventory.hasLeft() && leftFireCooldown <= 0) {
                Services.NETWORK.sendToServer(new WaterBallFirePayload(0, false));
                // Shift-mode taps do not set a cooldown, so tapping can fire faster than
                // FIRE_RATE.
                leftFireCooldown = FIRE_RATE;
                if (player instanceof LocalPlayer lp) {
                    lp.swingTime = 0;
                    lp.swinging = false;
                }
                consumed = true;
            }
        }

        // RMB — fire right ball
        if (shiftDown) {
            // Shift mode: single tap
            if (useKeyDown && !wasUseDown && ClientBallInventory.hasRight()) {
                Services.NETWORK.sendToServer(new WaterBallFirePayload(1, true));
                consumed = true;
            }
        } else {
            // Normal mode: hold to fire every FIRE_RATE ticks
            if (useKeyDown && ClientBallInventory.hasRight() && rightFireCooldown <= 0) {
                Services.NETWORK.sendToServer(new WaterBallFirePayload(1, false));
                rightFireCooldown = FIRE_RATE;
                consumed = true;
            }
        }

        wasAttackDown = attackDown;
        wasUseDown = useKeyDown;
        return consumed;
    }
}
