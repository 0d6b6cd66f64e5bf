/*
 * Maps ctrl and alt presses, read straight from GLFW for both left and right keys, to recall and
 * split requests for the player's water balls. Each tick it scans the player's own projectiles
 * nearby to learn which hands have a ball in flight and whether any ball is returning, then acts
 * only on a newly pressed key. Edge detection compares against the previous tick's key states,
 * which stay current even while scrolling is off.
 */
package com.milelor.waterbending.client.input;

import com.milelor.waterbending.client.ClientBallInventory;
import com.milelor.waterbending.entity.WaterProjectileEntity;
import com.milelor.waterbending.network.WaterBallSplitPayload;
import com.milelor.waterbending.network.WaterDualRecallPayload;
import com.milelor.waterbending.platform.Services;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

import org.lwjgl.glfw.GLFW;

/**
 * Recall input for dual water balls.
 * Ctrl → recall or split LEFT ball
 * Alt → recall or split RIGHT ball
 * Ctrl+Alt → recall ALL balls
 */
public class DualRecallInput {
    private static boolean wasCtrlDown = false;
    private static boolean wasAltDown = false;

    public static void tick(Minecraft mc, Player player, long window, boolean hasScroll) {
        // Check modifiers
        boolean ctrlDown = (GLFW.glfwGetKey(window, GLFW.GLFW_KEY_LEFT_CONTROL) == GLFW.GLFW_PRESS)
                        || (GLFW.glfwGetKey(window, GLFW.GLFW_KEY_RIGHT_CONTROL) == GLFW.GLFW_PRESS);
        boolean altDown = (GLFW.glfwGetKey(window, GLFW.GLFW_KEY_LEFT_ALT) == GLFW.GLFW_PRESS)
                       || (GLFW.glfwGetKey(window, GLFW.GLFW_KEY_RIGHT_ALT) == GLFW.GLFW_PRESS);

        // Latches still update here, so a key held down when scrolling becomes available is not
        // treated as a fresh press.
        if (!hasScroll) {
            wasCtrlDown = ctrlDown;
            wasAltDown = altDown;
            return;
        }

        // Check which balls exist
        List<WaterProjectileEntity> projectiles = mc.level.getEntitiesOfClass(
            WaterProjectileEntity.class, player.getBoundingBox().inflate(128));
        boolean hasReturningAny = false;
        boolean hasFlightLeft = false;
        boolean hasFlightRight = false;
        boolean hasLegacyFlight = false; // balls with hand=-1
        // Balls with a negative hand count for both sides, so either ctrl or alt can recall them;
        // returning balls of any hand only set the returning flag.
        for (WaterProjectileEntity proj : projectiles) {
            if (proj.getOwnerPlayerId() != player.getId()) continue;
            if (proj.isReturning()) hasReturningAny = true;
            int hand = proj.getHand();
            if (hand >= 0) {
                if (!proj.isReturning()) {
                    if (hand == 0) hasFlightLeft = true;
                    else hasFlightRight = true;
                }
            } else if (!proj.isReturning()) {
                hasLegacyFlight = true;
            }
        }

        // Ctrl+Alt → recall all
        if (ctrlDown && altDown && (!wasCtrlDown || !wasAltDown)) {
            // Only balls still in flight count here; if every ball is returning, nothing is sent.
            if (hasFlightLeft || hasFlightRight || hasLegacyFlight) {
                Services.NETWORK.sendToServer(new WaterDualRecallPayload(2));
            }
        }
        // Ctrl (no alt) → left ball only
        else if (ctrlDown && !wasCtrlDown) {
            // A returning ball on either hand turns ctrl into a left split; for example, with the
            // right ball returning and the left in flight, this sends split 0, not a recall.
            if (hasReturningAny) {
                Services.NETWORK.sendToServer(new WaterBallSplitPayload(0));
            } else if (hasFlightLeft || hasLegacyFlight) {
                Services.NETWORK.sendToServer(new WaterDualRecallPayload(0));
            } else if (ClientBallInventory.hasLeft()) {
                // No flying left ball — split
                Services.NETWORK.sendToServer(new WaterBallSplitPayload(0));
            }
        }
        // Alt (no ctrl) → right ball only
        else if (altDown && !wasAltDown) {
            if (hasReturningAny) {
                Services.NETWORK.sendToServer(new WaterBallSplitPayload(1));
            } else if (hasFlightRight || hasLegacyFlight) {
                Services.NETWORK.sendToServer(new WaterDualRecallPayload(1));
            } else if (ClientBallInventory.hasRight()) {
                // No flying right ball — split
                Services.NETWORK.sendToServer(new WaterBallSplitPayload(1));
            }
        }

        wasCtrlDown = ctrlDown;
        wasAltDown = altDown;
    }
}
