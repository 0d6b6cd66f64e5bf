package com.milelor.waterbending.entity;

import com.mojang.logging.LogUtils;
import com.milelor.waterbending.ModEntities;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

/**
 * Handles player-controlled water tornado logic.
 * Tornado drives the player's movement freely in all directions (WASD).
 * Ascend on signal, Shift = descend. Player can glide anywhere above water up to 30 blocks.
 * A visual WaterTornadoEntity follows the player.
 * Tornado blast fires a big water projectile.
 */
public class WaterTornadoHandler {
    private static final Logger LOGGER = LogUtils.getLogger();

    // Players currently in tornado form: UUID -> TornadoState
    private static final Map<UUID, TornadoState> TORNADOS = new HashMap<>();

    // Movement speeds per tick
    private static final float TORNADO_SPEED = 0.45f;
    private static final float ASCEND_SPEED = 0.30f;
    private static final float DESCEND_SPEED = 0.25f;
    private static final float MAX_HEIGHT_ABOVE_WATER = 30.0f;

    /**
     * Start a water tornado for a player. Must be on/in water OR above water (max 30 blocks).
     */
    public static void startTornado(ServerPlayer player) {
        // The surface search runs in both branches, so a start only succeeds when water is found
        // within 64 blocks straight down.
        boolean inWater = player.isInWater();
        boolean nearWater = player.level().getFluidState(player.blockPosition().below()).is(Fluids.WATER)
                || player.level().getFluidState(player.blockPosition()).is(Fluids.WATER);
        boolean aboveWater = false;
        float waterSurfaceY = 0;

        if (!inWater && !nearWater) {
            // Check if above water within 30 blocks
            waterSurfaceY = findWaterSurface(player);
            // findWaterSurface returns the world's minimum Y when nothing is found, so any value
            // at or below it means no water.
            if (waterSurfaceY <= player.level().getMinY()) return; // No water found
            float heightAbove = (float)(player.getY() - waterSurfaceY);
            // Starting from the air is allowed only between just above the surface and 30 blocks
            // over it.
            if (heightAbove <= 0 || heightAbove > MAX_HEIGHT_ABOVE_WATER) return; // Too high or in water
            aboveWater = true;
        } else {
            // Already in/near water — find surface
            waterSurfaceY = findWaterSurface(player);
            if (waterSurfaceY <= player.level().getMinY()) return;
        }

        TornadoState state = new TornadoState(player);

        // Spawn visual tornado entity
        WaterTornadoEntity tornado = new WaterTornadoEntity(ModEntities.WATER_TORNADO.get(), player.level());
        // The entity follows the player by runtime id, and the handler keeps the entity's id so it
        // can discard it later.
        tornado.setTargetPlayerId(player.getId());
        tornado.setPos(player.getX(), player.getY(), player.getZ());
        player.level().addFreshEntity(tornado);
        state.tornadoEntityId = tornado.getId();

        // A repeated start replaces the state without discarding the old entity, which then
        // follows the same player until it dies or times out.
        TORNADOS.put(player.getUUID(), state);

        // If starting from above water, take control immediately
        if (aboveWater) {
            // Only an airborne start zeroes motion and disables gravity at once; in water the
            // first tick does this.
            player.setDeltaMovement(Vec3.ZERO);
            player.setNoGravity(true);
            player.hurtMarked = true;
        }

        player.level().playSound(null,
                player.getX(), player.getY(), player.getZ(),
                SoundEvents.TRIDENT_RIPTIDE_3, SoundSource.PLAYERS, 1.5f, 0.8f);
    }

    /**
     * Stop tornado for a player.
     */
    public static void stopTornado(ServerPlayer player) {
        TornadoState state = TORNADOS.remove(player.getUUID());
        if (state != null) {
            player.setNoGravity(false);

            // Remove visual entity
            if (state.tornadoEntityId != -1) {
                Entity entity = player.level().getEntity(state.tornadoEntityId);
                if (entity != null) {
                    entity.discard();
                }
            }
        }
    }

    /**
     * Check if a player is currently in tornado form.
     */
    public static boolean isInTornado(UUID uuid) {
        return TORNADOS.containsKey(uuid);
    }

    /**
     * Signal that the player should ascend on the next tick.
     */
    public static void setAscending(ServerPlayer player) {
        // The flag covers a single tick and is cleared when read, so holding ascend needs a signal
        // every tick.
        TornadoState state = TORNADOS.get(player.getUUID());
        if (state != null) {
            state.ascending = true;
        }
    }

    /**
     * Called every server tick. Controls tornado movement for all active tornado players.
     */
    public static void onServerTick(MinecraftServer server) {
        Iterator<Map.Entry<UUID, TornadoState>> it = TORNADOS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, TornadoState> entry = it.next();
            TornadoState state = entry.getValue();
            ServerPlayer player = state.player;

            if (player.isRemoved() || !player.isAlive() || player.isSpectator()) {
                // Gravity and the visual entity are cleaned up before the entry is removed through
                // the iterator, which avoids ConcurrentModificationException.
                cleanupState(state, player);
                it.remove();
                continue;
            }

            state.tickCount++;

            // Check water surface for altitude limit
            float waterSurfaceY = findWaterSurface(player);
            // If no water lies within 64 blocks below, the surface reads as the world minimum, so
            // height is huge and the tornado ends on the next check.
            float heightAboveWater = (float)(player.getY() - waterSurfaceY);

            // Auto-kill if too high above water
            if (heightAboveWater > MAX_HEIGHT_ABOVE_WATER) {
                cleanupState(state, player);
                it.remove();
                continue;
            }

            // === FREE FLIGHT MOVEMENT ===
            // Horizontal movement uses player's look direction, vertical uses ascend signal/shift
            Vec3 look = player.getViewVector(1.0f);

            // Horizontal forward direction from camera (no vertical component)
            Vec3 horizontalLook = new Vec3(look.x, 0, look.z).normalize();

            // Vertical movement: ascend signal, shift = descend, otherwise hover
            double verticalVel = 0;
            if (state.ascending) {
                verticalVel = ASCEND_SPEED;
                state.ascending = false; // Reset — will be set again on next signal
            } else if (player.isShiftKeyDown()) {
                verticalVel = -DESCEND_SPEED;
            } else {
                // Sink slowly when more than 2 blocks above water, otherwise rise gently
                verticalVel = (heightAboveWater > 2) ? -0.05 : 0.02;
            }

            // Read player-defined WASD movement from vanilla input
            Input input = player.getLastClientInput();

            // Calculate horizontal movement from WASD relative to look direction
            Vec3 rightDir = horizontalLook.cross(new Vec3(0, 1, 0)).normalize();
            Vec3 horizontalVel = Vec3.ZERO;

            if (input.forward()) {
                // Opposite keys add together, so forward plus backward leaves 0.45 - 0.27 = 0.18
                // forward; diagonals are not normalised and go faster than one key alone.
                horizontalVel = horizontalVel.add(horizontalLook.scale(TORNADO_SPEED));
            }
            if (input.backward()) {
                horizontalVel = horizontalVel.add(horizontalLook.scale(-TORNADO_SPEED * 0.6)); // Slower backward
            }
            if (input.left()) {
                horizontalVel = horizontalVel.add(rightDir.scale(-TORNADO_SPEED * 0.7));
            }
            if (input.right()) {
                horizontalVel = horizontalVel.add(rightDir.scale(TORNADO_SPEED * 0.7));
            }

            // Check if player is giving any movement input
            boolean anyMovement = input.forward() || input.backward() || input.left() || input.right();

            Vec3 velocity = horizontalVel.add(0, verticalVel, 0);

            // Velocity is replaced every tick, so outside motion such as knockback lasts no more
            // than one tick.
            player.setDeltaMovement(velocity);
            player.hurtMarked = true;
            player.setNoGravity(true);

            // Update visual tornado entity
            if (state.tornadoEntityId != -1) {
                Entity entity = player.level().getEntity(state.tornadoEntityId);
                if (entity instanceof WaterTornadoEntity tornado) {
                    // Tornado height matches the player's height above water (at least 1)
                    float tornadoHeight = Math.max(1.0f, heightAboveWater);
                    tornado.setTornadoHeight(tornadoHeight);

                    // Tornado radius grows slightly with height
                    float radius = 1.5f + (tornadoHeight / MAX_HEIGHT_ABOVE_WATER) * 0.5f;
                    tornado.setTornadoRadius(radius);

                    // Sync movement state for acceleration visual
                    tornado.setMoving(anyMovement);
                    // The direction sent is the look direction, not the actual velocity, even when
                    // strafing or moving back.
                    tornado.setMoveDir((float)horizontalLook.x, (float)horizontalLook.z);
                }
            }

            // Affect nearby entities — push outward and up
            AABB pushBox = player.getBoundingBox().inflate(3.0);
            // Everything within 3 blocks of the player's box except the player is pushed each
            // tick, the tornado's owner included.
            List<LivingEntity> nearbyEntities = player.level().getEntitiesOfClass(LivingEntity.class,
                    pushBox, e -> e != player);
            for (LivingEntity entity : nearbyEntities) {
                // An entity exactly at the player's position gets a zero direction and is only
                // lifted by 0.2.
                Vec3 pushDir = entity.position().subtract(player.position()).normalize();
                entity.setDeltaMovement(entity.getDeltaMovement().add(
                        pushDir.scale(0.3).add(0, 0.2, 0)));
                entity.hurtMarked = true;
            }

            // Sound
            if (state.tickCount % 10 == 0) {
                player.level().playSound(null,
                        player.getX(), player.getY(), player.getZ(),
                        SoundEvents.CONDUIT_AMBIENT, SoundSource.PLAYERS, 0.6f, 0.7f);
            }
        }
    }

    /**
     * Tornado blast — fires a big water projectile in the player's look direction.
     */
    public static void tornadoBlast(ServerPlayer player) {
        TornadoState state = TORNADOS.get(player.getUUID());
        // Blasting is only allowed in tornado form and does nothing otherwise.
        if (state == null) return;

        Vec3 look = player.getViewVector(1.0f);
        // The projectile starts one block ahead of the eyes along the look direction, and its
        // fired-position fields are set to that point.
        Vec3 handPos = player.getEyePosition().add(look.scale(1.0));

        float speed = 2.0f;
        WaterProjectileEntity proj = new WaterProjectileEntity(ModEntities.WATER_PROJECTILE.get(), player.level());
        proj.setPos(handPos.x, handPos.y, handPos.z);
        proj.setBallSize(1.5f);
        proj.setOwnerPlayerId(player.getId());
        proj.setHand(-1);
        proj.setBallPos((float) handPos.x, (float) handPos.y, (float) handPos.z);
        // Speed is 2 blocks per tick along the unit look vector.
        proj.setVelocity((float)(look.x * speed), (float)(look.y * speed), (float)(look.z * speed));
        proj.prevFiredX = handPos.x;
        proj.prevFiredY = handPos.y;
        proj.prevFiredZ = handPos.z;
        player.level().addFreshEntity(proj);

        player.level().playSound(null,
                handPos.x, handPos.y, handPos.z,
                SoundEvents.TRIDENT_THROW, SoundSource.PLAYERS, 1.0f, 1.2f);
    }

    /**
     * Tornado wave — does nothing.
     */
    public static void tornadoWave(ServerPlayer player) {
    }

    /**
     * Find the Y-level of the water surface below the player.
     */
    private static float findWaterSurface(ServerPlayer player) {
        BlockPos pos = player.blockPosition();
        // Scans at most 64 blocks, from the player's own block downward, and stops at the first
        // block of water, flowing or source.
        for (int y = pos.getY(); y > pos.getY() - 64; y--) {
            BlockPos checkPos = new BlockPos(pos.getX(), y, pos.getZ());
            if (player.level().getFluidState(checkPos).is(Fluids.WATER)) {
                // The surface is the top face of the water block, so water at y=62 gives 63.0.
                return y + 1.0f; // Surface is at top of water block
            }
        }
        return player.level().getMinY();
    }

    private static void cleanupState(TornadoState state, ServerPlayer player) {
        player.setNoGravity(false);
        if (state.tornadoEntityId != -1) {
            Entity entity = player.level().getEntity(state.tornadoEntityId);
            if (entity != null) {
                entity.discard();
            }
        }
    }

    private static class TornadoState {
        final ServerPlayer player;
        int tickCount = 0;
        int tornadoEntityId = -1;
        boolean ascending = false;

        TornadoState(ServerPlayer player) {
            this.player = player;
        }
    }
}
