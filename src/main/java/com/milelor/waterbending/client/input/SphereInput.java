package com.milelor.waterbending.client.input;

import com.milelor.waterbending.entity.WaterSphereEntity;
import com.milelor.waterbending.network.WaterSphereAirBubblePayload;
import com.milelor.waterbending.network.WaterSphereBlastPayload;
import com.milelor.waterbending.network.WaterSphereGrabPayload;
import com.milelor.waterbending.network.WaterSpherePayload;
import com.milelor.waterbending.network.WaterSphereReleasePayload;
import com.milelor.waterbending.network.WaterSphereSlamPayload;
import com.milelor.waterbending.platform.Services;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

import org.lwjgl.glfw.GLFW;

/**
 * Protection sphere: middle click toggles it (from a compressed ball, or while inside one); inside
 * it RMB grabs, LMB throws, B slams, O toggles the air bubble and V blasts. Every key is edge
 * detected, so holding one sends a single request.
 */
public class SphereInput {
    private static boolean wasMiddleDown = false;
    private static boolean wasUseDown = false;
    private static boolean wasAttackDown = false;
    private static boolean wasBDown = false;
    private static boolean wasODown = false;
    private static boolean wasVDown = false;

    public static void tick(Minecraft mc, Player player, long window, boolean hasScroll) {
        // All six keys are read every tick, even without the scroll, so the edge state below stays
        // current.
        boolean middleDown = mc.options.keyPickItem.isDown();
        boolean useDown = mc.options.keyUse.isDown();
        boolean attackDown = mc.options.keyAttack.isDown();
        // B, O and V are raw GLFW keys rather than key bindings, so they cannot be rebound in the
        // controls screen.
        boolean bDown = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_B) == GLFW.GLFW_PRESS;
        boolean oDown = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_O) == GLFW.GLFW_PRESS;
        boolean vDown = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_V) == GLFW.GLFW_PRESS;

        if (hasScroll) {
            // Looked up once per tick. A collapsing sphere reads as none, so grab, throw, slam,
            // bubble and blast all stop during the collapse.
            WaterSphereEntity sphere = findSphere(mc, player);

            // === Middle click: toggle ===
            // The server forms the sphere from the compressed ball and collapses it on the next
            // toggle; RingInput leaves middle click alone in both cases.
            if (middleDown && !wasMiddleDown && (sphere != null || CompressInput.hasCompressedBall(mc, player))) {
                Services.NETWORK.sendToServer(new WaterSpherePayload());
            }

            if (sphere != null) {
                // Mobs and caught arrows both count as something held to throw or slam.
                boolean holding = sphere.isGrabbing() || sphere.getCaughtArrowCount() > 0;

                // RMB grabs once per press; the server holds the mobs until they are thrown or
                // slammed, and a grab every tick would catch a thrown mob again straight away.
                if (useDown && !wasUseDown) {
                    Services.NETWORK.sendToServer(new WaterSphereGrabPayload());
                }
                // LMB throws the first held mob (or arrow); with sneak held it throws all of them.
                if (attackDown && !wasAttackDown && holding) {
                    Services.NETWORK.sendToServer(new WaterSphereReleasePayload(mc.options.keyShift.isDown()));
                }
                // Slam needs the same held mob or arrow as the throw; with nothing held, the B
                // press is dropped.
                if (bDown && !wasBDown && holding) {
                    Services.NETWORK.sendToServer(new WaterSphereSlamPayload());
                }
                // The bubble can be switched on above water; the server only carves it out while
                // water is near.
                if (oDown && !wasODown) {
                    Services.NETWORK.sendToServer(new WaterSphereAirBubblePayload());
                }
                // Unlike throw and slam, the blast is sent whether or not anything is held.
                if (vDown && !wasVDown) {
                    Services.NETWORK.sendToServer(new WaterSphereBlastPayload());
                }
            }
        }

        // Edge state is kept on every path, so a key held while entering the sphere is not a press.
        wasMiddleDown = middleDown;
        wasUseDown = useDown;
        wasAttackDown = attackDown;
        wasBDown = bDown;
        wasODown = oDown;
        wasVDown = vDown;
    }

    /**
     * Whether the player's own sphere surrounds them. A collapsing sphere no longer counts, so no
     * toggle is sent during the collapse (the server would start the collapse over).
     */
    public static boolean isInSphere(Minecraft mc, Player player) {
        return findSphere(mc, player) != null;
    }

    private static WaterSphereEntity findSphere(Minecraft mc, Player player) {
        // With no level loaded there is no sphere, so isInSphere answers false.
        if (mc.level == null) return null;
        // The sphere is centred on the player, so 20 blocks is ample.
        List<WaterSphereEntity> spheres = mc.level.getEntitiesOfClass(
            WaterSphereEntity.class, player.getBoundingBox().inflate(20.0));
        for (WaterSphereEntity s : spheres) {
            // The first matching sphere wins; spheres of other players are ignored.
            if (s.getTargetPlayerId() == player.getId() && !s.isCollapsing()) return s;
        }
        return null;
    }
}
