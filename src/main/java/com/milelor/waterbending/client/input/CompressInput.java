package com.milelor.waterbending.client.input;

import com.milelor.waterbending.entity.WaterStreamEntity;
import com.milelor.waterbending.network.WaterCompressFirePayload;
import com.milelor.waterbending.network.WaterCompressPayload;
import com.milelor.waterbending.platform.Services;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

import org.lwjgl.glfw.GLFW;

/**
 * Tracks C-key compress and right-click fire of a compressed ball, each with its own edge
 * detection and active flag.
 */
public class CompressInput {
    private static boolean wasCDown = false;
    private static boolean isCompressing = false;
    private static boolean isFiring = false;
    private static boolean wasFireDown = false;

    /**
     * Handle C key compress hold/release and right-click fire of a compressed ball.
     * C (press): enter compress state. C (release): exit compress state.
     * RMB (hold): fire compressed ball, released when RMB is released.
     */
    public static void tick(Minecraft mc, Player player, long window, boolean hasScroll) {
        // === C: hold to compress ===
        boolean cDown = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_C) == GLFW.GLFW_PRESS;
        // Only the press edge with a scroll held starts compressing; an existing compressed ball
        // for this player blocks a second request.
        if (cDown && !wasCDown && hasScroll) {
            // Check if player already has a compressed ball
            boolean alreadyCompressed = false;
            List<WaterStreamEntity> streams = mc.level.getEntitiesOfClass(
                WaterStreamEntity.class, player.getBoundingBox().inflate(128));
            for (WaterStreamEntity s : streams) {
                if (player.getId() == s.getTargetPlayerId() && s.isCompressed()) {
                    alreadyCompressed = true;
                    break;
                }
            }
            if (alreadyCompressed) {
                // wasCDown is updated before the early return so the same press is not retried
                // next tick.
                wasCDown = cDown;
                return;
            }
            Services.NETWORK.sendToServer(new WaterCompressPayload(true));
            isCompressing = true;
        } else if (!cDown && wasCDown && isCompressing) {
            Services.NETWORK.sendToServer(new WaterCompressPayload(false));
            isCompressing = false;
        }
        wasCDown = cDown;

        // === Right-click: fire compressed ball while held ===
        boolean fireDown = mc.options.keyUse.isDown();
        if (fireDown && !wasFireDown && hasScroll) {
            // Skip if normal compress is active
            if (isCompressing) { wasFireDown = fireDown; return; }

            // Fire: send WaterCompressFirePayload for a compressed ball in state 2
            List<WaterStreamEntity> streams = mc.level.getEntitiesOfClass(
                WaterStreamEntity.class, player.getBoundingBox().inflate(128));
            for (WaterStreamEntity s : streams) {
                // Fire needs a compressed, ball-ready stream; with none, the press is consumed and
                // isFiring stays false, so the release sends nothing.
                if (player.getId() == s.getTargetPlayerId() && s.isCompressed() && s.getState() == WaterStreamEntity.STATE_BALL_READY) {
                    Services.NETWORK.sendToServer(new WaterCompressFirePayload(true));
                    isFiring = true;
                    break;
                }
            }
        } else if (!fireDown && wasFireDown && isFiring) {
            Services.NETWORK.sendToServer(new WaterCompressFirePayload(false));
            isFiring = false;
        }
        wasFireDown = fireDown;
    }

    /**
     * Returns whether a compressed-ball fire is currently held.
     */
    public static boolean tickFire(Minecraft mc, Player player, boolean hasScroll, boolean useKeyDown) {
        // Parameters are unused; this only reports the flag that tick maintains.
        return isFiring;
    }

    public static boolean isCompressing() {
        return isCompressing;
    }

    public static boolean isFiring() {
        return isFiring;
    }

    /**
     * Check if the player already has a compressed ball near them.
     */
    public static boolean hasCompressedBall(Minecraft mc, Player player) {
        // Null level returns false so callers can use this before a world is loaded.
        if (mc.level == null) return false;
        List<WaterStreamEntity> streams = mc.level.getEntitiesOfClass(
            WaterStreamEntity.class, player.getBoundingBox().inflate(128));
        for (WaterStreamEntity s : streams) {
            if (player.getId() == s.getTargetPlayerId() && s.isCompressed()) {
                return true;
            }
        }
        return false;
    }
}
