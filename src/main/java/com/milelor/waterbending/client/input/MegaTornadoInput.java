/*
 * Drives a mega tornado from keyboard keys once the player owns a water sphere with all rings
 * active within 20 blocks. A J press raycasts for a target and sends the start. After that the
 * tornado stays controllable until backspace, with no further sphere check. While active, held
 * keys send their action every tick and tapped keys send once, and every action after the start
 * carries the player's current block position.
 */
package com.milelor.waterbending.client.input;

import com.milelor.waterbending.entity.WaterSphereEntity;
import com.milelor.waterbending.network.MegaTornadoPayload;
import com.milelor.waterbending.platform.Services;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.lwjgl.glfw.GLFW;

/**
 * Mega tornado controls, available when the player's WaterSphereEntity has all rings active.
 */
public class MegaTornadoInput {
    /**
     * Set by the J start and cleared only by backspace.
     */
    private static boolean active = false;
    private static boolean wasJ = false;
    private static boolean wasApostrophe = false;
    private static boolean wasP = false;
    private static boolean wasBackspace = false;

    // Tornado action types
    public static final int GROW = 0;
    public static final int ACCELERATE = 1;
    public static final int LIGHTNING = 2;
    public static final int EJECT = 3;
    public static final int STOP = 4;
    public static final int MOVE_LEFT = 5;
    public static final int MOVE_RIGHT = 6;
    public static final int MOVE_FWD = 7;
    public static final int MOVE_BACK = 8;
    public static final int STOP_GROW = 9;
    public static final int SHRINK = 10;

    public static void tick(Minecraft mc, Player player, long window, boolean hasScroll) {
        // Without scrolling, nothing runs and no latch is updated, so the latches keep their last
        // values until scrolling returns.
        if (!hasScroll) return;

        boolean jDown = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_J) == GLFW.GLFW_PRESS;
        boolean kDown = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_K) == GLFW.GLFW_PRESS;

        boolean semicolonDown = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_SEMICOLON) == GLFW.GLFW_PRESS;
        boolean apostropheDown = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_APOSTROPHE) == GLFW.GLFW_PRESS;
        boolean pDown = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_P) == GLFW.GLFW_PRESS;
        boolean backspace = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_BACKSPACE) == GLFW.GLFW_PRESS;
        boolean arrowUp = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_UP) == GLFW.GLFW_PRESS;
        boolean arrowDown = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_DOWN) == GLFW.GLFW_PRESS;
        boolean arrowLeft = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_LEFT) == GLFW.GLFW_PRESS;
        boolean arrowRight = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_RIGHT) == GLFW.GLFW_PRESS;

        // Check if sphere with all rings exists
        if (!active && !hasSphereWithAllRings(mc, player)) {
            wasJ = jDown;
            return;
        }

        // J press: start mega tornado with target block position
        if (jDown && !wasJ && !active) {
            // Raycast 128 blocks from player's eye in the look direction
            Vec3 eyePos = player.getEyePosition(1.0f);
            Vec3 lookDir = player.getLookAngle();
            // The start target comes from a 128-block ray that ignores fluids, unlike later
            // actions, which use the player's position.
            Vec3 endPos = eyePos.add(lookDir.scale(128.0));
            ClipContext clipCtx = new ClipContext(
                eyePos, endPos,
                ClipContext.Block.OUTLINE,
                ClipContext.Fluid.NONE,
                player);
            BlockHitResult hit = mc.level.clip(clipCtx);

            BlockPos target;
            if (hit.getType() == HitResult.Type.BLOCK) {
                target = hit.getBlockPos();
            } else {
                // Fallback: 128 blocks ahead in look direction
                target = BlockPos.containing(endPos);
            }

            Services.NETWORK.sendToServer(new MegaTornadoPayload(GROW, target));
            // The active block below runs on this same tick, so with J held a second GROW goes out
            // carrying the player's position.
            active = true;
        }

        if (active) {
            // J hold: grow — send every tick, K adds acceleration
            if (jDown) {
                send(GROW, player);
                if (kDown) send(ACCELERATE, player);
            }

            // J released: stop growing
            if (!jDown) {
                // Sent on every tick that J is up, not only on the tick it is released.
                send(STOP_GROW, player);
            }

            // Semicolon hold: shrink tornado
            if (semicolonDown) {
                send(SHRINK, player);
            }

            // Apostrophe tap: lightning
            if (apostropheDown && !wasApostrophe) {
                send(LIGHTNING, player);
            }

            // P tap: ejection
            if (pDown && !wasP) {
                send(EJECT, player);
            }

            // Arrow keys: move tornado continuously while held
            if (arrowUp) send(MOVE_FWD, player);
            if (arrowDown) send(MOVE_BACK, player);
            if (arrowLeft) send(MOVE_LEFT, player);
            if (arrowRight) send(MOVE_RIGHT, player);

            // Backspace tap: stop everything and exit
            if (backspace && !wasBackspace) {
                // Movement and grow actions from earlier in this tick have already been sent
                // before STOP, and active turning false means the next tick goes back through the
                // sphere check.
                send(STOP, player);
                active = false;
            }
        }

        wasJ = jDown;
        wasApostrophe = apostropheDown;
        wasP = pDown;
        wasBackspace = backspace;
    }

    private static void send(int action, Player player) {
        Services.NETWORK.sendToServer(new MegaTornadoPayload(action, player.blockPosition()));
    }

    private static boolean hasSphereWithAllRings(Minecraft mc, Player player) {
        // Uses a 20-block inflation, much smaller than the 128 blocks used by the other entity
        // searches in this package.
        java.util.List<WaterSphereEntity> spheres = mc.level.getEntitiesOfClass(
            WaterSphereEntity.class,
            player.getBoundingBox().inflate(20.0));
        for (var s : spheres) {
            if (s.getTargetPlayerId() == player.getId() && s.areAllRingsActive()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isActive() {
        return active;
    }
}
