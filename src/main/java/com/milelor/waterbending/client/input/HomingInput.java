/*
 * Sends one homing-fire request per held ctrl+shift combo, choosing the hand from whichever extra
 * key is down, and returns true on every tick such a combo is held. Nothing fires without
 * scrolling or at least one ball in the inventory.
 */
package com.milelor.waterbending.client.input;

import com.milelor.waterbending.client.ClientBallInventory;
import com.milelor.waterbending.network.WaterBallHomingFirePayload;
import com.milelor.waterbending.platform.Services;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

import org.lwjgl.glfw.GLFW;

/**
 * Homing fire: ctrl+shift+attack → launch left water ball homing.
 * ctrl+shift+use → launch right water ball homing.
 * alt+ctrl+shift → homing fire with hand 2.
 */
public class HomingInput {
    private static boolean wasFired = false;

    public static boolean tick(Minecraft mc, Player player, boolean hasScroll,
                               boolean ctrlDown, boolean shiftDown,
                               boolean attackDown, boolean useKeyDown) {
        if (!hasScroll || !ClientBallInventory.hasAny()) {
            wasFired = false;
            return false;
        }

        long window = mc.getWindow().handle();
        boolean altDown = (GLFW.glfwGetKey(window, GLFW.GLFW_KEY_LEFT_ALT) == GLFW.GLFW_PRESS)
                       || (GLFW.glfwGetKey(window, GLFW.GLFW_KEY_RIGHT_ALT) == GLFW.GLFW_PRESS);

        // alt+ctrl+shift → hand 2
        if (ctrlDown && shiftDown && altDown) {
            if (!wasFired) {
                Services.NETWORK.sendToServer(new WaterBallHomingFirePayload(2));
                wasFired = true;
            }
            return true;
        }

        // ctrl+shift (no alt) + attack → left ball homing
        if (shiftDown && ctrlDown && attackDown) {
            // Returns true even when no left ball exists, so the combo is reported as held
            // although nothing is sent.
            if (!wasFired && ClientBallInventory.hasLeft()) {
                Services.NETWORK.sendToServer(new WaterBallHomingFirePayload(0));
                wasFired = true;
            }
            return true;
        }

        // ctrl+shift (no alt) + use → right ball homing
        if (shiftDown && ctrlDown && useKeyDown) {
            if (!wasFired && ClientBallInventory.hasRight()) {
                Services.NETWORK.sendToServer(new WaterBallHomingFirePayload(1));
                wasFired = true;
            }
            return true;
        }

        // Reached only when no combo matched; clearing the latch here is what lets the next combo
        // press fire again.
        wasFired = false;
        return false;
    }
}
