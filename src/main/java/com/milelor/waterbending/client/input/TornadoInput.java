package com.milelor.waterbending.client.input;

import com.milelor.waterbending.entity.WaterTornadoEntity;
import com.milelor.waterbending.network.WaterTornadoAscendPayload;
import com.milelor.waterbending.network.WaterTornadoBlastPayload;
import com.milelor.waterbending.network.WaterTornadoPayload;
import com.milelor.waterbending.network.WaterTornadoStopPayload;
import com.milelor.waterbending.network.WaterTornadoWavePayload;
import com.milelor.waterbending.platform.Services;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

import org.lwjgl.glfw.GLFW;

/**
 * Personal water tornado: H toggles it; while it runs, jump held rises, Z blasts and X sends a
 * wave. Whether it runs is read from the player's own WaterTornadoEntity, which the server removes
 * whenever the tornado ends.
 */
public class TornadoInput {
    private static boolean wasHDown = false;
    private static boolean wasZDown = false;
    private static boolean wasXDown = false;

    /**
     * H (press): start (the server checks for water below) or stop.
     * Jump (hold): ascend. Z (press): blast. X (press): wave. Sneak descends on the server.
     */
    public static void tick(Minecraft mc, Player player, long window, boolean hasScroll) {
        // H, Z and X are raw GLFW keys, while ascend goes through the jump key binding.
        boolean hDown = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_H) == GLFW.GLFW_PRESS;
        boolean zDown = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_Z) == GLFW.GLFW_PRESS;
        boolean xDown = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_X) == GLFW.GLFW_PRESS;
        // Read once, before the H press is handled, so a tornado started this tick only takes
        // jump, Z and X once its entity has reached the client.
        boolean running = hasTornado(mc, player);

        if (hDown && !wasHDown) {
            if (running) {
                // Stop is sent without needing the scroll, since the server only ends a tornado
                // by itself when the player rises too far above water.
                Services.NETWORK.sendToServer(new WaterTornadoStopPayload());
            } else if (hasScroll) {
                Services.NETWORK.sendToServer(new WaterTornadoPayload());
            }
        }

        // Ascend, blast and wave need both a running tornado and the scroll, unlike stop.
        if (running && hasScroll) {
            // The server clears the ascend flag after one tick, so it is sent on every tick the
            // key is held.
            if (mc.options.keyJump.isDown()) {
                Services.NETWORK.sendToServer(new WaterTornadoAscendPayload());
            }
            if (zDown && !wasZDown) {
                Services.NETWORK.sendToServer(new WaterTornadoBlastPayload());
            }
            if (xDown && !wasXDown) {
                Services.NETWORK.sendToServer(new WaterTornadoWavePayload());
            }
        }

        // Edge state is kept even while no tornado runs, so a Z or X held when one starts is not a
        // press.
        wasHDown = hDown;
        wasZDown = zDown;
        wasXDown = xDown;
    }

    /**
     * The tornado entity sits below the player by its height (up to about 30 blocks), well within
     * the 128-block search.
     */
    public static boolean hasTornado(Minecraft mc, Player player) {
        if (mc.level == null) return false;
        List<WaterTornadoEntity> tornados = mc.level.getEntitiesOfClass(
            WaterTornadoEntity.class, player.getBoundingBox().inflate(128));
        for (WaterTornadoEntity t : tornados) {
            // Any tornado owned by the player counts; other players' tornadoes are ignored.
            if (t.getTargetPlayerId() == player.getId()) return true;
        }
        return false;
    }
}
