package com.milelor.waterbending.client.input;

import com.milelor.waterbending.entity.WaterStreamEntity;
import com.milelor.waterbending.network.WaterRingCombatModePayload;
import com.milelor.waterbending.network.WaterRingDismissPayload;
import com.milelor.waterbending.network.WaterRingPayload;
import com.milelor.waterbending.platform.Services;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

import org.lwjgl.glfw.GLFW;

/**
 * Water ring: middle click forms a ring from a held ball (stream state 2 or 4) or dismisses the
 * ring (state 5 forming, 6 held); Ctrl with a ring toggles combat mode, which changes the dismiss
 * into the shockwave.
 */
public class RingInput {
    private static boolean wasMiddleDown = false;
    private static boolean wasCtrlDown = false;

    public static void tick(Minecraft mc, Player player, long window, boolean hasScroll) {
        // Middle click is read through the pick-item key binding, so rebinding pick-item moves the
        // ring and sphere toggles with it.
        boolean middleDown = mc.options.keyPickItem.isDown();
        boolean ctrlDown = (GLFW.glfwGetKey(window, GLFW.GLFW_KEY_LEFT_CONTROL) == GLFW.GLFW_PRESS)
                        || (GLFW.glfwGetKey(window, GLFW.GLFW_KEY_RIGHT_CONTROL) == GLFW.GLFW_PRESS);

        if (hasScroll) {
            // Find this player's stream: one with a ring, or one holding a ball the ring can form from
            boolean hasRing = false;
            boolean hasBall = false;
            // Streams farther than 128 blocks from the player are not seen.
            List<WaterStreamEntity> streams = mc.level.getEntitiesOfClass(
                WaterStreamEntity.class, player.getBoundingBox().inflate(128));
            for (WaterStreamEntity s : streams) {
                // Other players' streams are skipped. If this player has streams in both ring and
                // ball states, the ring wins and the click dismisses.
                if (player.getId() != s.getTargetPlayerId()) continue;
                int state = s.getState();
                if (state == 5 || state == 6) hasRing = true;
                else if (state == 2 || state == 4) hasBall = true;
            }

            // Middle click belongs to the sphere while a compressed ball is held or a sphere is up.
            boolean sphereOwnsClick = CompressInput.hasCompressedBall(mc, player) || SphereInput.isInSphere(mc, player);
            if (middleDown && !wasMiddleDown && !sphereOwnsClick) {
                // A ring is dismissed before a new one is formed, so one click never does both.
                if (hasRing) {
                    Services.NETWORK.sendToServer(new WaterRingDismissPayload());
                } else if (hasBall) {
                    Services.NETWORK.sendToServer(new WaterRingPayload());
                }
            }

            // The server flips combat mode on every request, so only the press edge sends.
            if (ctrlDown && !wasCtrlDown && hasRing) {
                Services.NETWORK.sendToServer(new WaterRingCombatModePayload());
            }
        }

        // Edge state is updated even without the scroll, so a button held while the scroll is
        // picked up is not taken as a press.
        wasMiddleDown = middleDown;
        wasCtrlDown = ctrlDown;
    }
}
