package com.milelor.waterbending.entity;

import com.mojang.logging.LogUtils;
import com.milelor.waterbending.init.ModBlocks;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

/**
 * Handles water surfing logic.
 * Surfing drives the player forward in the direction they are looking,
 * with the vertical component dampened, using elytra flight for the pose.
 * Leaves a temporary water trail behind.
 */
public class WaterSurfHandler {
    private static final Logger LOGGER = LogUtils.getLogger();

    // Players currently surfing: player UUID -> surf state
    private static final Map<UUID, SurfState> SURFERS = new HashMap<>();

    // Surf speed for dash
    private static final float SURF_SPEED = 0.65f;

    // Water trail block lifetime in ticks
    private static final int TRAIL_CLEANUP_TICKS = 20;

    /**
     * Try to start surfing for a player. Must be in water or above a source block.
     */
    public static void startSurfing(ServerPlayer player) {
        // Starting needs either the player's own block to hold water or the block below to be a
        // fluid source; otherwise the call does nothing and no state is created.
        if (!player.isInWater() && !player.level().getFluidState(player.blockPosition().below()).isSource()) {
            return;
        }

        // Calling again while already surfing replaces the state, which resets the tick counter
        // used for the wave sound.
        SURFERS.put(player.getUUID(), new SurfState(player));

        // Play surf sound
        player.level().playSound(null,
                player.getX(), player.getY(), player.getZ(),
                SoundEvents.TRIDENT_RIPTIDE_1, SoundSource.PLAYERS, 1.0f, 1.5f);

        // Start elytra flight visually (but we control movement ourselves)
        player.startFallFlying();
    }

    /**
     * Stop surfing for a player.
     */
    public static void stopSurfing(ServerPlayer player) {
        SurfState state = SURFERS.remove(player.getUUID());
        // Only an active surfer has gravity and flight reset, so stopping a non-surfer leaves the
        // player untouched.
        if (state != null) {
            player.setNoGravity(false);
            // Stop elytra flight
            player.stopFallFlying();
        }
    }

    /**
     * Check if a player is currently surfing.
     */
    public static boolean isSurfing(UUID uuid) {
        return SURFERS.containsKey(uuid);
    }

    /**
     * Called every server tick to update all surfing players.
     */
    public static void onServerTick(MinecraftServer server) {
        Iterator<Map.Entry<UUID, SurfState>> it = SURFERS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, SurfState> entry = it.next();
            SurfState state = entry.getValue();
            ServerPlayer player = state.player;

            // Check player is still valid
            if (player.isRemoved() || !player.isAlive() || player.isSpectator()) {
                // The entry is removed through the iterator, because removing from SURFERS
                // directly while iterating would throw ConcurrentModificationException.
                it.remove();
                player.setNoGravity(false);
                continue;
            }

            // === FORWARD DRIVE LOGIC ===
            // The player's look direction is the surfing direction.
            // Momentum never goes backwards.

            // Get player's look direction with the vertical component dampened
            Vec3 look = player.getViewVector(1.0f);
            // Scaling y by 0.3 before normalising flattens the path: looking straight ahead at 45
            // degrees up (0.707, 0.707) becomes roughly (0.96, 0.29), so the climb is far gentler
            // than the look.
            Vec3 forward = new Vec3(look.x, look.y * 0.3, look.z).normalize();

            // Apply forward momentum in the direction the player is looking
            Vec3 dash = forward.scale(SURF_SPEED);
            // Velocity is overwritten, not added to, every tick, so speed stays fixed at
            // SURF_SPEED whatever the player did before.
            player.setDeltaMovement(dash);
            // Marking the player hurt makes the server send the new velocity to the client, which
            // would otherwise keep predicting its own motion.
            player.hurtMarked = true;

            // Gravity stays off for the whole surf and is only restored on stop, cleanup or
            // invalidation.
            player.setNoGravity(true);

            // Update elytra flight state (for animation)
            if (!player.isFallFlying()) {
                player.startFallFlying();
            }

            // === WATER TRAIL BEHIND ===
            // Place temporary water blocks behind the player
            Vec3 behind = forward.normalize().scale(-1.5);
            // The trail sits 1.5 blocks back horizontally at the player's feet height; the
            // vertical part of the offset is ignored.
            BlockPos trailPos = BlockPos.containing(
                    player.getX() + behind.x,
                    player.getY(),
                    player.getZ() + behind.z
            );

            // Only place in air, so water, plants and other replaceable blocks are never lost
            if (player.level().isEmptyBlock(trailPos)) {
                // Each placement is given a scheduled tick TRAIL_CLEANUP_TICKS later, so a trail
                // block lasts about one second unless the block's tick handler does otherwise.
                player.level().setBlockAndUpdate(trailPos, ModBlocks.BEND_TRAIL_WATER_BLOCK.get().defaultBlockState());
                player.level().scheduleTick(trailPos, ModBlocks.BEND_TRAIL_WATER_BLOCK.get(), TRAIL_CLEANUP_TICKS);
            }

            // Wave sound
            state.tickCount++;
            // With the counter starting at 0 and incremented first, the sound plays on ticks 15,
            // 30, 45 and so on.
            if (state.tickCount % 15 == 0) {
                player.level().playSound(null,
                        player.getX(), player.getY(), player.getZ(),
                        SoundEvents.ELYTRA_FLYING, SoundSource.PLAYERS, 0.4f, 1.3f);
            }
        }
    }

    /**
     * Clean up when player disconnects.
     */
    public static void cleanupPlayer(UUID uuid) {
        SurfState state = SURFERS.remove(uuid);
        // The player reference is checked for null here even though SurfState is always built from
        // a player.
        if (state != null && state.player != null) {
            state.player.setNoGravity(false);
            state.player.stopFallFlying();
        }
    }

    /**
     * Holds a direct player reference, so the entry must be removed when the player leaves or it
     * keeps that player object alive.
     */
    private static class SurfState {
        final ServerPlayer player;
        int tickCount = 0;

        SurfState(ServerPlayer player) {
            this.player = player;
        }
    }
}
