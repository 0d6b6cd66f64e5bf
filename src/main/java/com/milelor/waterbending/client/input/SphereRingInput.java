package com.milelor.waterbending.client.input;

import com.milelor.waterbending.entity.WaterSphereEntity;
import com.milelor.waterbending.network.SphereRingPayload;
import com.milelor.waterbending.network.SphereRingStrikePayload;
import com.milelor.waterbending.platform.Services;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.lwjgl.glfw.GLFW;

/**
 * Rings around a formed sphere: U draws the next ring from the water source looked at, I drains
 * the highest ring back into it, Y whips the outermost full ring along the look direction. Growing
 * four rings is what MegaTornadoInput waits for.
 */
public class SphereRingInput {
    private static boolean wasUDown = false;
    private static boolean wasIDown = false;
    private static boolean wasYDown = false;

    public static void tick(Minecraft mc, Player player, long window, boolean hasScroll) {
        boolean uDown = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_U) == GLFW.GLFW_PRESS;
        boolean iDown = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_I) == GLFW.GLFW_PRESS;
        boolean yDown = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_Y) == GLFW.GLFW_PRESS;

        WaterSphereEntity sphere = hasScroll ? findFormedSphere(mc, player) : null;
        if (sphere != null) {
            boolean grow = uDown && !wasUDown;
            boolean drain = iDown && !wasIDown;
            // Grow and drain both name the water the ring flows from or back to; with no water
            // source in sight the press sends nothing. U wins if both are pressed on one tick.
            if (grow || drain) {
                BlockPos water = lookedAtWaterSource(mc, player);
                if (water != null) {
                    Services.NETWORK.sendToServer(new SphereRingPayload(water, !grow));
                }
            }
            // The server whips only a ring at full progress, and a whipped ring is spent.
            if (yDown && !wasYDown && sphere.getActiveRingCount() > 0) {
                // Only the look direction is sent; the ring to whip is chosen on the server.
                Vec3 look = player.getLookAngle();
                Services.NETWORK.sendToServer(new SphereRingStrikePayload(look.x, look.y, look.z));
            }
        }

        wasUDown = uDown;
        wasIDown = iDown;
        wasYDown = yDown;
    }

    /**
     * The server only takes ring requests for a sphere that has finished forming.
     */
    private static WaterSphereEntity findFormedSphere(Minecraft mc, Player player) {
        List<WaterSphereEntity> spheres = mc.level.getEntitiesOfClass(
            WaterSphereEntity.class, player.getBoundingBox().inflate(20.0));
        for (WaterSphereEntity s : spheres) {
            // A formProgress of 1.0 means fully formed; partly formed and collapsing spheres are
            // skipped.
            if (s.getTargetPlayerId() == player.getId() && s.getFormProgress() >= 1.0f && !s.isCollapsing()) return s;
        }
        return null;
    }

    /**
     * Same 1000-block look ray as bending; SOURCE_ONLY lets the ray pass through flowing water to
     * the source behind it.
     */
    private static BlockPos lookedAtWaterSource(Minecraft mc, Player player) {
        BlockHitResult hit = mc.level.clip(new ClipContext(
            player.getEyePosition(),
            player.getEyePosition().add(player.getViewVector(1.0f).scale(1000)),
            ClipContext.Block.OUTLINE,
            ClipContext.Fluid.SOURCE_ONLY,
            player
        ));
        // A miss means nothing within 1000 blocks; a hit on a solid block fails the fluid check
        // below.
        if (hit.getType() == HitResult.Type.MISS) return null;
        BlockPos pos = hit.getBlockPos();
        // Fluids.WATER is source water only. Flowing water and the bend waters fail this test,
        // while a waterlogged block hit by its outline passes.
        return mc.level.getFluidState(pos).is(Fluids.WATER) ? pos : null;
    }
}
