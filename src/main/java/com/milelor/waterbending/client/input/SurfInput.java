package com.milelor.waterbending.client.input;

import com.milelor.waterbending.network.WaterSurfPayload;
import com.milelor.waterbending.network.WaterSurfStopPayload;
import com.milelor.waterbending.platform.Services;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

import org.lwjgl.glfw.GLFW;

/**
 * Toggles surfing with R. The server never ends a surf by itself, so isSurfing is the only record
 * of a running surf and the next R press always sends the stop.
 */
public class SurfInput {
    private static boolean wasRDown = false;
    private static boolean isSurfing = false;

    /**
     * R (press): start surfing when in water or above a source block; R again: stop.
     */
    public static void tick(Minecraft mc, Player player, long window, boolean hasScroll) {
        boolean rDown = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_R) == GLFW.GLFW_PRESS;

        if (rDown && !wasRDown) {
            if (isSurfing) {
                // The stop needs no scroll: a surfer who lost the scroll mid-surf could otherwise
                // never stop.
                Services.NETWORK.sendToServer(new WaterSurfStopPayload());
                isSurfing = false;
            } else if (hasScroll && (player.isInWater()
                    || mc.level.getFluidState(player.blockPosition().below()).isSource())) {
                // The same test the server makes before it starts a surf, so isSurfing only turns
                // on for a surf that really begins.
                Services.NETWORK.sendToServer(new WaterSurfPayload());
                isSurfing = true;
            }
        }
        // Updated on every tick, including ticks without the scroll, so a held R is never read as
        // a fresh press later.
        wasRDown = rDown;
    }

    /**
     * Gives other client code the local surf record without asking the server.
     */
    public static boolean isSurfing() {
        return isSurfing;
    }
}
