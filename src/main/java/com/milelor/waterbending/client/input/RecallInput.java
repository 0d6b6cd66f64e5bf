package com.milelor.waterbending.client.input;

import com.milelor.waterbending.client.ClientBallInventory;
import com.milelor.waterbending.entity.WaterProjectileEntity;
import com.milelor.waterbending.network.WaterBallRecallPayload;
import com.milelor.waterbending.platform.Services;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

import org.lwjgl.glfw.GLFW;

/**
 * Plain recall on Alt: brings back the first fired ball still in flight. DualRecallInput answers
 * Alt first (split on a returning ball, recall of right or handless balls, split of a right hand
 * ball), so this only sends when it had nothing to do: then only left balls are in flight, and Alt
 * recalls one of them instead of doing nothing. One Alt press never recalls twice.
 */
public class RecallInput {
    /**
     * Alt state from the previous tick. It is updated before the scroll check, so an Alt held
     * while the scroll is picked up is not read as a press.
     */
    private static boolean wasAltDown = false;

    public static void tick(Minecraft mc, Player player, long window, boolean hasScroll) {
        boolean altDown = (GLFW.glfwGetKey(window, GLFW.GLFW_KEY_LEFT_ALT) == GLFW.GLFW_PRESS)
                       || (GLFW.glfwGetKey(window, GLFW.GLFW_KEY_RIGHT_ALT) == GLFW.GLFW_PRESS);
        boolean ctrlDown = (GLFW.glfwGetKey(window, GLFW.GLFW_KEY_LEFT_CONTROL) == GLFW.GLFW_PRESS)
                        || (GLFW.glfwGetKey(window, GLFW.GLFW_KEY_RIGHT_CONTROL) == GLFW.GLFW_PRESS);

        // Ctrl+Alt is DualRecallInput's recall-all.
        boolean pressed = altDown && !wasAltDown && !ctrlDown;
        wasAltDown = altDown;
        if (!pressed || !hasScroll) return;

        // A right hand ball means DualRecallInput split it on this press.
        if (ClientBallInventory.hasRight()) return;

        boolean hasLeftFlight = false;
        // Only balls within 128 blocks are seen; a ball beyond that neither stops the recall nor
        // counts as in flight.
        List<WaterProjectileEntity> projectiles = mc.level.getEntitiesOfClass(
            WaterProjectileEntity.class, player.getBoundingBox().inflate(128));
        for (WaterProjectileEntity proj : projectiles) {
            if (proj.getOwnerPlayerId() != player.getId()) continue;
            // Any returning ball, or a right or handless ball in flight, was DualRecallInput's.
            if (proj.isReturning() || proj.getHand() != 0) return;
            // Hand 0 is a left hand ball.
            hasLeftFlight = true;
        }
        // If no owned ball is in range, nothing is sent.
        if (hasLeftFlight) {
            Services.NETWORK.sendToServer(new WaterBallRecallPayload());
        }
    }
}
