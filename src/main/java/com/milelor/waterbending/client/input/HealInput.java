/*
 * Toggles water healing with the G key, sending a start or stop request on each new press while
 * scrolling is available. Starting uses the player's own block position when inside a sphere,
 * otherwise the water block the look ray hits; a press that finds neither leaves healing off. The
 * local flag is also cleared by resetIfStuck when no heal entity targeting the player is found
 * nearby.
 */
package com.milelor.waterbending.client.input;

import com.mojang.logging.LogUtils;
import com.milelor.waterbending.entity.WaterHealEntity;
import com.milelor.waterbending.network.WaterHealPayload;
import com.milelor.waterbending.network.WaterHealStopPayload;
import com.milelor.waterbending.platform.Services;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;

public class HealInput {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static boolean wasGDown = false;
    /**
     * Local view of whether healing is on; it is set when a start is sent, not when the server
     * acts on it.
     */
    private static boolean isHealing = false;

    /**
     * Check G key press to toggle healing.
     * G to start (look at water or stand in a sphere), G to stop.
     */
    public static void tick(Minecraft mc, Player player, long window, boolean hasScroll) {
        boolean gDown = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_G) == GLFW.GLFW_PRESS;

        if (gDown && !wasGDown && hasScroll) {
            // While healing, any G press stops it, whatever the player is looking at.
            if (isHealing) {
                Services.NETWORK.sendToServer(new WaterHealStopPayload());
                isHealing = false;
                LOGGER.info("[WATERHEAL] Healing toggled OFF");
            } else {
                // If already inside a water sphere, heal from its surface
                if (SphereInput.isInSphere(mc, player)) {
                    Services.NETWORK.sendToServer(new WaterHealPayload(player.blockPosition()));
                    isHealing = true;
                    LOGGER.info("[WATERHEAL] Healing from sphere surface (toggle ON)");
                } else {
                    // Look for water (source blocks and free-flowing)
                    BlockHitResult healHit = mc.level.clip(new ClipContext(
                        player.getEyePosition(),
                        player.getEyePosition().add(player.getViewVector(1.0f).scale(1000)),
                        ClipContext.Block.OUTLINE,
                        ClipContext.Fluid.ANY,
                        player
                    ));
                    if (healHit.getType() != HitResult.Type.MISS) {
                        BlockPos healPos = healHit.getBlockPos();
                        boolean isWater = mc.level.getFluidState(healPos).is(Fluids.WATER);
                        boolean isFlowing = mc.level.getFluidState(healPos).is(Fluids.FLOWING_WATER);
                        if (isWater || isFlowing) {
                            Services.NETWORK.sendToServer(new WaterHealPayload(healPos));
                            isHealing = true;
                            LOGGER.info("[WATERHEAL] Healing toggled ON");
                        }
                    }
                }
            }
            LOGGER.info("[WATERHEAL] Sent heal stop");
        }
        wasGDown = gDown;
    }

    public static boolean isHealing() {
        return isHealing;
    }

    /** Resets the healing state if no heal entity for the player is found */
    public static void resetIfStuck(Minecraft mc) {
        // A null level or player skips the check and leaves the flag unchanged.
        if (isHealing && mc.level != null && mc.player != null) {
            List<WaterHealEntity> heals = mc.level.getEntitiesOfClass(
                WaterHealEntity.class, mc.player.getBoundingBox().inflate(128));
            boolean found = false;
            for (WaterHealEntity h : heals) {
                if (mc.player.getId() == h.getTargetPlayerId()) {
                    found = true;
                    break;
                }
            }
            // Clears only the local flag and sends no stop payload, so the next G press sends a
            // start again.
            if (!found) {
                isHealing = false;
                LOGGER.info("[WATERHEAL] Reset stuck healing state");
            }
        }
    }
}
