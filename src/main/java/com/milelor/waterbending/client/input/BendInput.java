/*
 * Turns the use key plus scroll into bend start and release requests sent to the server. It
 * latches on the first successful send, so a held combo produces one bend payload and dropping the
 * combo produces one release. A ball-ready stream owned by the player is bent without a target
 * block; otherwise the look ray must end on water. Holding a compressed ball or being inside a
 * sphere suppresses all of it.
 */
package com.milelor.waterbending.client.input;

import com.milelor.waterbending.entity.WaterStreamEntity;
import com.milelor.waterbending.network.WaterBendPayload;
import com.milelor.waterbending.network.WaterBendReleasePayload;
import com.milelor.waterbending.platform.Services;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public class BendInput {
    /**
     * True from a bend send until a release or an early exit; it is the only state kept between
     * ticks, so each bend branch sends at most once per hold.
     */
    private static boolean wasBending = false;

    public static void tick(Minecraft mc, Player player, boolean hasScroll, boolean ctrlDown, boolean shiftDown, boolean attackDown, boolean useKeyDown) {
        // Skip if player has compressed ball
        if (CompressInput.hasCompressedBall(mc, player)) {
            // Clears the latch without sending a release payload, so the next qualifying press
            // starts a fresh bend instead of counting as still held.
            if (wasBending) wasBending = false;
            return;
        }

        // Skip if player is inside water sphere
        if (SphereInput.isInSphere(mc, player)) {
            if (wasBending) wasBending = false;
            return;
        }

        // Water bending
        // use + scroll (no modifiers) — bend targeted water
        // use + scroll + shift — bend targeted water (shift variant)
        if (useKeyDown && hasScroll && !ctrlDown && !shiftDown) {
            if (!wasBending) {
                // Check if player has a stream in state 2
                boolean hasBallReady = false;
                // Only streams inside the player's box inflated by 128 blocks are seen; a
                // ball-ready stream beyond that leaves the raycast path to run instead.
                List<WaterStreamEntity> streams = mc.level.getEntitiesOfClass(
                    WaterStreamEntity.class, player.getBoundingBox().inflate(128));
                for (WaterStreamEntity s : streams) {
                    // A ball-ready stream owned by this player takes priority over raycasting, so
                    // looking at water is ignored while such a stream exists.
                    if (player.getId() == s.getTargetPlayerId() && s.getState() == WaterStreamEntity.STATE_BALL_READY) {
                        hasBallReady = true;
                        break;
                    }
                }
                if (hasBallReady) {
                    // Ball ready — send bend without a target block
                    Services.NETWORK.sendToServer(new WaterBendPayload(BlockPos.ZERO, false));
                    wasBending = true;
                    return;
                }
                // The ray runs 1000 blocks from the eyes; SOURCE_ONLY stops it only on source
                // fluid blocks, and block outlines also stop it, so a wall in front hides water
                // behind it.
                BlockHitResult hit = mc.level.clip(new ClipContext(
                    player.getEyePosition(),
                    player.getEyePosition().add(player.getViewVector(1.0f).scale(1000)),
                    ClipContext.Block.OUTLINE,
                    ClipContext.Fluid.SOURCE_ONLY,
                    player
                ));
                if (hit.getType() != HitResult.Type.MISS) {
                    BlockPos hitPos = hit.getBlockPos();
                    // Only target water
                    if (!mc.level.getFluidState(hitPos).is(Fluids.WATER) &&
                        !mc.level.getFluidState(hitPos).is(Fluids.FLOWING_WATER)) {
                        // Returning without setting the latch lets the next tick retry, so turning
                        // to face water while still holding the combo starts the bend.
                        return;
                    }
                    Services.NETWORK.sendToServer(new WaterBendPayload(hitPos, false));
                    wasBending = true;
                }
            }
        } else if (useKeyDown && hasScroll && shiftDown && !ctrlDown && !attackDown) {
            if (!wasBending) {
                BlockHitResult hit = mc.level.clip(new ClipContext(
                    player.getEyePosition(),
                    player.getEyePosition().add(player.getViewVector(1.0f).scale(1000)),
                    ClipContext.Block.OUTLINE,
                    ClipContext.Fluid.SOURCE_ONLY,
                    player
                ));
                if (hit.getType() != HitResult.Type.MISS) {
                    BlockPos hitPos = hit.getBlockPos();
                    // Only target water
                    if (mc.level.getFluidState(hitPos).is(Fluids.WATER) ||
                        mc.level.getFluidState(hitPos).is(Fluids.FLOWING_WATER)) {
                        Services.NETWORK.sendToServer(new WaterBendPayload(hitPos, true));
                        wasBending = true;
                    }
                }
            }
        } else {
            // Any other combo — release
            if (wasBending) {
                Services.NETWORK.sendToServer(new WaterBendReleasePayload());
                wasBending = false;
            }
        }
    }
}
