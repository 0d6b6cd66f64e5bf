package com.milelor.waterbending.entity;

import com.mojang.logging.LogUtils;
import com.milelor.waterbending.ModEntities;
import com.milelor.waterbending.util.WaterBendingMath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

/**
 * Server-side water sphere management with deep effects:
 * - Deflect projectiles (arrows get caught and thrown back)
 * - Immunity to explosions and projectiles
 * - Air bubble (breathe underwater/go under water)
 * - Grab mobs + throw or slam
 * - Levitation (fly effect)
 * - Launch grabbed mobs upward 10 blocks then slam down
 * - Explosion when sphere is destroyed
 */
public class WaterSphereHandler {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * One state per player, keyed by UUID. Entries leave this map only inside onServerTick, so a
     * player stays "in sphere" through the whole collapse and explosion animation.
     */
    private static final Map<UUID, SphereState> SPHERES = new HashMap<>();

    // Configuration
    private static final float SPHERE_RADIUS = 2.0f;
    private static final float PUSH_STRENGTH = 0.5f;
    private static final float GRAB_RANGE = 16.0f;       // Grab range
    private static final float THROW_SPEED = 2.5f;
    private static final float BLAST_DAMAGE = 15.0f;
    private static final float BLAST_RANGE = 32.0f;
    private static final float SLAM_LIFT_HEIGHT = 10.0f;  // Lift blocks up before slamming
    private static final int SLAM_LIFT_TICKS = 10;         // Ticks to lift up
    private static final float SLAM_DAMAGE = 1000.0f;
    private static final int THROWN_TRACK_TICKS = 20;     // Track thrown mob for collision (~1s)
    private static final float THROWN_COLLISION_DAMAGE = 15.0f;  // Damage on collision with thrown mob
    private enum SlamPhase { NONE, LIFTING, SLAMMING }

    /**
     * Per-player runtime data. It is created on start or re-registration and dropped by
     * onServerTick.
     */
    private static class SphereState {
        final ServerPlayer player;
        final WaterSphereEntity sphere;
        final List<LivingEntity> grabbedEntities = new ArrayList<>();
        final List<AbstractArrow> caughtArrows = new ArrayList<>();
        /**
         * Keyed by entity id because a thrown mob is no longer in grabbedEntities.
         */
        final Map<Integer, Integer> thrownMobs = new HashMap<>();  // entityId -> ticks left tracking for collision
        final Map<Integer, Double> slamOriginalY = new HashMap<>();  // Store original Y for lift phase
        final Map<Integer, Integer> grabTickMap = new HashMap<>();  // Grab sequence tick per entity
        SlamPhase slamPhase = SlamPhase.NONE;
        int slamTick = 0;
        int tickCount = 0;
        boolean collapsing = false;
        int collapseTick = 0;
        boolean exploding = false;
        int explosionTick = 0;
        boolean airBubbleEnabled = false;
        /**
         * Replaced with a new set every active tick. It holds only positions this handler turned
         * from water into air.
         */
        Set<BlockPos> airBubbleBlocks = new HashSet<>();  // Water blocks around player turned to air
        int levitateTicks = 0;
        double cachedGroundY = -999.0;

        SphereState(ServerPlayer player, WaterSphereEntity sphere) {
            this.player = player;
            this.sphere = sphere;
        }
    }

    /**
     * Start water sphere around the player.
     */
    public static void startSphere(ServerPlayer player) {
        // Calling this while a sphere exists acts as a toggle. It starts the collapse and never
        // creates a second sphere.
        if (SPHERES.containsKey(player.getUUID())) {
            stopSphere(player);
            return;
        }

        // Find a compressed WaterStreamEntity belonging to this player
        var streams = player.level().getEntitiesOfClass(WaterStreamEntity.class,
                player.getBoundingBox().inflate(128));
        WaterStreamEntity compressedStream = null;
        for (var s : streams) {
            // A stream belongs to the player when its target player id is the player's entity id.
            // Only compressed streams count, and only those whose box overlaps a 128-block
            // inflation of the player's box.
            if (player.getId() == s.getTargetPlayerId() && s.isCompressed()) {
                compressedStream = s;
                break;
            }
        }
        // Without a compressed stream nothing is consumed and no sphere forms.
        if (compressedStream == null) return;

        // Consume the stream to form the sphere
        compressedStream.getBallSize();
        // The stream is discarded before the sphere spawns, so one stream feeds one sphere.
        compressedStream.discard();

        WaterSphereEntity sphere = new WaterSphereEntity(ModEntities.WATER_SPHERE.get(), player.level());
        sphere.setPos(player.getX(), player.getY() + player.getBbHeight() * 0.5, player.getZ());
        sphere.setTargetPlayerId(player.getId());
        sphere.setOwnerUUID(player.getUUID());
        sphere.setSphereRadius(SPHERE_RADIUS);
        player.level().addFreshEntity(sphere);

        // Register the state only after the entity is added, so the tick loop never sees a state
        // whose sphere is not yet in the level.
        SPHERES.put(player.getUUID(), new SphereState(player, sphere));

        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.TRIDENT_RIPTIDE_2, SoundSource.PLAYERS, 1.0f, 0.6f);
    }

    /**
     * Stop the water sphere and drop caught projectiles.
     * The sphere transitions to a collapsing state instead of being destroyed
     * instantly so the player sees the collapse effect.
     */
    public static void stopSphere(ServerPlayer player) {
        SphereState state = SPHERES.get(player.getUUID());
        // A sphere entity that is already gone still has what it holds let go here.
        if (state == null || state.sphere == null) {
            return;
        }
        // Transition to collapsing state for visual collapse effect
        state.collapsing = true;
        state.collapseTick = 0;
        state.sphere.setCollapsing(true);
        // Release grabbed mobs
        for (LivingEntity e : state.grabbedEntities) {
            if (e != null && !e.isRemoved()) {
                e.setNoGravity(false);
                if (e instanceof Mob m) m.setNoAi(false);
            }
        }
        state.grabbedEntities.clear();
        state.grabTickMap.clear();
        // Release arrows
        for (AbstractArrow a : state.caughtArrows) {
            if (a != null && !a.isRemoved()) {
                a.setNoGravity(false);
            }
        }
        state.caughtArrows.clear();
        // Remove air bubble
        for (var bp : state.airBubbleBlocks) {
            // Water is put back only where the block is still empty, so anything placed there
            // since is not overwritten.
            if (player.level().isEmptyBlock(bp)) {
                player.level().setBlockAndUpdate(bp, Blocks.WATER.defaultBlockState());
            }
        }
        state.airBubbleBlocks.clear();
        state.sphere.setGrabbing(false);
        state.sphere.setGrabTargetId(-1);
        state.sphere.setGrabCount(0);
    }

    /**
     * Check if player has an active sphere.
     */
    public static boolean isInSphere(UUID playerUUID) {
        return SPHERES.containsKey(playerUUID);
    }

    /**
     * Re-register an existing WaterSphereEntity after the player relogs.
     */
    public static void reRegisterSphere(ServerPlayer player, WaterSphereEntity sphere) {
        // An existing registration wins, and the passed-in entity is then ignored.
        if (SPHERES.containsKey(player.getUUID())) {
            return;  // already registered
        }
        SPHERES.put(player.getUUID(), new SphereState(player, sphere));
        LOGGER.info("[SPHERE] Re-registered sphere for {} after relog", player.getName().getString());
    }

    /**
     * Check if the player should be immune to damage.
     */
    public static boolean onPlayerDamage(LivingEntity entity, DamageSource source, float amount) {
        // Returning true tells the caller to cancel the damage. Only server players with a
        // registered sphere are protected.
        if (!(entity instanceof ServerPlayer player)) return false;
        if (!isInSphere(player.getUUID())) return false;

        // Block explosions
        if (source.is(DamageTypes.EXPLOSION) || source.is(DamageTypes.PLAYER_EXPLOSION)) {
            LOGGER.debug("[SPHERE] Blocked explosion damage {}", amount);
            return true;
        }

        // Block projectiles entirely (they don't damage the player and get caught by the sphere)
        if (source.getDirectEntity() instanceof Projectile) {
            LOGGER.debug("[SPHERE] Blocked projectile damage {} from {}", amount, source.getDirectEntity().getClass().getSimpleName());
            // Catch projectiles that hit the player while in sphere (instant catch)
            if (source.getDirectEntity() instanceof AbstractArrow arrow && !arrow.isRemoved()) {
                SphereState state = SPHERES.get(player.getUUID());
                if (state != null && !state.caughtArrows.contains(arrow)) {
                    arrow.setDeltaMovement(Vec3.ZERO);
                    arrow.setNoGravity(true);
                    // Place at sphere boundary
                    Vec3 center = player.position().add(0, player.getBbHeight() * 0.5, 0);
                    Vec3 outDir = arrow.position().subtract(center).normalize();
                    // If the arrow sits exactly at the centre, the direction has zero length, so
                    // it falls back to +X and a position can still be computed.
                    if (outDir.lengthSqr() < 0.001) outDir = new Vec3(1, 0, 0);
                    arrow.setPos(
                            center.x + outDir.x * (SPHERE_RADIUS + 0.3),
                            center.y + outDir.y * (SPHERE_RADIUS + 0.3),
                            center.z + outDir.z * (SPHERE_RADIUS + 0.3));
                    state.caughtArrows.add(arrow);
                    // The count is copied to the entity each time the list changes, so the entity
                    // stays in step.
                    state.sphere.setCaughtArrowCount(state.caughtArrows.size());
                }
            }
            return true;
        }

        return false;
    }

    /**
     * Toggle air bubble (no water around player).
     */
    public static void toggleAirBubble(ServerPlayer player) {
        SphereState state = SPHERES.get(player.getUUID());
        if (state == null) return;
        state.airBubbleEnabled = !state.airBubbleEnabled;
        LOGGER.debug("[SPHERE] Air bubble toggled: {}", state.airBubbleEnabled);
        if (!state.airBubbleEnabled) {
            // Remove air bubble blocks
            for (var bp : state.airBubbleBlocks) {
                if (player.level().isEmptyBlock(bp)) {
                    player.level().setBlockAndUpdate(bp, Blocks.WATER.defaultBlockState());
                }
            }
            state.airBubbleBlocks.clear();
        }
    }

    /**
     * Grab mobs in the player's line of sight.
     */
    public static void grabMob(ServerPlayer player) {
        SphereState state = SPHERES.get(player.getUUID());
        if (state == null) return;

        // Scan for mobs near player in a narrow cone
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getViewVector(1.0f);

        boolean grabbed = false;
        List<LivingEntity> nearby = player.level().getEntitiesOfClass(
                LivingEntity.class, player.getBoundingBox().inflate(GRAB_RANGE));
        for (LivingEntity e : nearby) {
            if (e == player || state.grabbedEntities.contains(e)) continue;
            // Check if entity is in front of player
            Vec3 toEntity = e.position().add(0, e.getBbHeight() * 0.5, 0).subtract(eye).normalize();
            double dot = toEntity.dot(look);
            // A dot product of at least 0.9 keeps targets within about 25.8° of the look
            // direction. The target is measured at its mid-height, from the eyes.
            if (dot < 0.9) continue;  // ~25° cone

            double dist = e.distanceTo(player);
            // The bounding-box query is a cube, so this distance check trims the results to a
            // 16-block sphere.
            if (dist < GRAB_RANGE) {
                state.grabbedEntities.add(e);
                // Tick 0 starts the fade-in toward the hold position used in onServerTick.
                state.grabTickMap.put(e.getId(), 0);  // Start grab animation
                grabbed = true;
            }
        }

        if (grabbed) {
            state.sphere.setGrabbing(true);
            state.sphere.setGrabCount(state.grabbedEntities.size());
            // Set the first grabbed entity as the visual target
            if (!state.grabbedEntities.isEmpty()) {
                // Only the first grabbed entity is reported as the visual target.
                state.sphere.setGrabTargetId(state.grabbedEntities.get(0).getId());
            }
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.FISHING_BOBBER_RETRIEVE, SoundSource.PLAYERS, 0.5f, 0.8f);
        }
    }

    /**
     * Scan for mobs the player is looking at and add them to the grabbed set.
     */
    private static void continuousGrabScan(SphereState state) {
        ServerPlayer player = state.player;
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getViewVector(1.0f);

        List<LivingEntity> nearby = player.level().getEntitiesOfClass(
                LivingEntity.class, player.getBoundingBox().inflate(GRAB_RANGE));
        for (LivingEntity e : nearby) {
            if (e == player || state.grabbedEntities.contains(e)) continue;
            // This scan aims at the target's feet rather than its mid-height. It also adds no
            // grabTickMap entry, so the fade-in starts from the getOrDefault value of 0.
            Vec3 toEntity = e.position().subtract(eye).normalize();
            double dot = toEntity.dot(look);
            // A dot product of at least 0.6 allows about 53° off the look direction.
            if (dot < 0.6) continue;  // ~53° cone when auto-scanning

            double dist = e.distanceTo(player);
            if (dist < GRAB_RANGE) {
                state.grabbedEntities.add(e);
            }
        }
        state.sphere.setGrabCount(state.grabbedEntities.size());
    }

    /**
     * Throw one grabbed mob.
     */
    public static void throwOneGrabbed(ServerPlayer player) {
        SphereState state = SPHERES.get(player.getUUID());
        if (state == null) return;

        Vec3 look = player.getViewVector(1.0f);
        if (!state.grabbedEntities.isEmpty()) {
            // Mobs are thrown in the order they were grabbed.
            LivingEntity e = state.grabbedEntities.remove(0);
            if (e != null && !e.isRemoved() && e.isAlive()) {
                throwMob(player, state, e, look);
            }
            // The grab tick entry is dropped even when the mob was dead and not thrown. -1 is used
            // as the key when the list held null.
            state.grabTickMap.remove(e != null ? e.getId() : -1);
        } else if (!state.caughtArrows.isEmpty()) {
            // If no mobs but arrows, throw an arrow
            AbstractArrow a = state.caughtArrows.remove(0);
            if (a != null && !a.isRemoved()) {
                Vec3 throwStart = player.position().add(look.scale(3.5));
                a.setPos(throwStart.x, throwStart.y + 1.5, throwStart.z);
                a.setNoGravity(false);
                a.setDeltaMovement(look.scale(4.0));
                a.hurtMarked = true;
                state.sphere.setCaughtArrowCount(state.caughtArrows.size());
            }
        } else {
            return;  // Nothing to throw
        }

        // The throwing flag is cleared again by the tick loop on the next multiple of 10 ticks. It
        // is cleared at once here when nothing is left to hold.
        state.sphere.setThrowing(true);
        state.sphere.setGrabCount(state.grabbedEntities.size());
        if (state.grabbedEntities.isEmpty()) {
            state.sphere.setGrabbing(false);
            state.sphere.setGrabTargetId(-1);
            state.sphere.setThrowing(false);
        } else {
            state.sphere.setGrabTargetId(state.grabbedEntities.get(0).getId());
        }

        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.TRIDENT_THROW, SoundSource.PLAYERS, 1.0f, 1.0f);
    }

    /**
     * Throw ALL grabbed entities at once.
     */
    public static void throwAllGrabbed(ServerPlayer player) {
        SphereState state = SPHERES.get(player.getUUID());
        if (state == null || state.grabbedEntities.isEmpty()) return;

        Vec3 look = player.getViewVector(1.0f);
        // Dead or removed entries are skipped but still cleared from the list below.
        for (LivingEntity e : state.grabbedEntities) {
            if (e.isRemoved() || !e.isAlive()) continue;
            throwMob(player, state, e, look);
        }
        state.grabbedEntities.clear();
        state.grabTickMap.clear();

        state.sphere.setThrowing(true);
        state.sphere.setGrabbing(false);
        state.sphere.setGrabTargetId(-1);
        state.sphere.setGrabCount(0);

        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.TRIDENT_THROW, SoundSource.PLAYERS, 1.0f, 1.0f);
    }

    /** Throw a single mob with collision tracking */
    private static void throwMob(ServerPlayer player, SphereState state, LivingEntity e, Vec3 look) {
        Vec3 throwStart = player.position().add(look.scale(3.5));
        // The mob starts 3.5 blocks ahead along the look direction, measured from the feet, and
        // one block up. It then moves at 2.5 blocks per tick along the look.
        e.teleportTo(throwStart.x, throwStart.y + 1.0, throwStart.z);
        e.setDeltaMovement(look.scale(THROW_SPEED));
        e.setNoGravity(false);
        if (e instanceof Mob m) m.setNoAi(false);
        // hurtMarked makes the new motion get sent to clients.
        e.hurtMarked = true;
        // Track for collision (damage other mobs if they hit this thrown mob)
        state.thrownMobs.put(e.getId(), THROWN_TRACK_TICKS);
    }

    /**
     * Slam grabbed mobs: lift up 10 blocks, then slam down for 1000 damage.
     */
    public static void slamGrabbed(ServerPlayer player) {
        SphereState state = SPHERES.get(player.getUUID());
        if (state == null) return;
        // A slam may start with only caught arrows. With no mobs held, the slamming phase then
        // finds every mob "landed" and ends on its first tick.
        if (state.grabbedEntities.isEmpty() && state.caughtArrows.isEmpty()) return;
        if (state.slamPhase != SlamPhase.NONE) return;  // Already slamming

        // Start lifting phase
        state.slamPhase = SlamPhase.LIFTING;
        state.slamTick = 0;
        state.sphere.setSlamming(true);
        state.slamOriginalY.clear();
        for (LivingEntity e : state.grabbedEntities) {
            // Heights are recorded at slam start so the lift is measured from where each mob
            // began.
            state.slamOriginalY.put(e.getId(), e.getY());
        }

        // Launch all caught arrows downward in a ring around the player
        if (!state.caughtArrows.isEmpty()) {
            int arrowCount = state.caughtArrows.size();
            for (int i = 0; i < arrowCount; i++) {
                AbstractArrow a = state.caughtArrows.get(i);
                if (a == null || a.isRemoved()) continue;
                float angle = (float)(Math.PI * 2 * i / arrowCount);
                float launchDist = 5.0f;
                a.setNoGravity(false);
                a.setPos(player.getX() + Math.cos(angle) * launchDist,
                        player.getY() + 5,
                        player.getZ() + Math.sin(angle) * launchDist);
                a.setDeltaMovement(Math.cos(angle) * 2.0, -2.5, Math.sin(angle) * 2.0);
                a.hurtMarked = true;
            }
            state.caughtArrows.clear();
            state.sphere.setCaughtArrowCount(0);
        }

        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.TRIDENT_RIPTIDE_3, SoundSource.PLAYERS, 1.0f, 0.5f);
    }

    /**
     * Blast projectile from sphere toward player's look direction.
     */
    public static void blastFromSphere(ServerPlayer player) {
        SphereState state = SPHERES.get(player.getUUID());
        if (state == null) return;

        Vec3 start = WaterBendingMath.getPlayerHandPos(player, 0);
        Vec3 look = player.getViewVector(1.0f);

        // Raycast for hit detection; each entity is hit once however many sample boxes reach it
        Set<LivingEntity> hit = new HashSet<>();
        for (float d = 0; d < BLAST_RANGE; d += 0.5f) {
            Vec3 point = start.add(look.scale(d));
            AABB box = new AABB(
                    point.subtract(1.5, 1.5, 1.5), point.add(1.5, 1.5, 1.5));
            for (LivingEntity e : player.level().getEntitiesOfClass(LivingEntity.class, box)) {
                if (e == player || !hit.add(e)) continue;
                // Each hit applies 15 magic damage plus a 1.5 push along the look direction.
                e.hurt(player.level().damageSources().magic(), BLAST_DAMAGE);
                e.setDeltaMovement(e.getDeltaMovement().add(look.scale(1.5)));
                e.hurtMarked = true;
            }
        }

        state.sphere.setBlasting(true);
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.TRIDENT_RIPTIDE_3, SoundSource.PLAYERS, 1.0f, 1.2f);
    }

    /**
     * Server tick callback.
     */
    public static void onServerTick(MinecraftServer server) {
        Iterator<Map.Entry<UUID, SphereState>> it = SPHERES.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, SphereState> entry = it.next();
            SphereState state = entry.getValue();
            ServerPlayer player = state.player;

            // A removed player, for example one who logged out, has what it holds let go as a
            // stop does and drops the state, but the sphere entity is neither discarded nor left
            // collapsing. That leaves the entity in the world for reRegisterSphere to pick up
            // later.
            if (player.isRemoved()) {
                if (!state.collapsing) {
                    stopSphere(player);
                    state.sphere.setCollapsing(false);
                }
                it.remove();
                continue;
            }

            // Death or spectator mode ends the sphere at once: what it holds is let go as a stop
            // does, and the entity is discarded, with no collapse or explosion.
            if (!player.isAlive() || player.isSpectator()) {
                stopSphere(player);
                if (state.sphere != null && !state.sphere.isRemoved()) state.sphere.discard();
                it.remove();
                continue;
            }

            if (state.sphere == null || state.sphere.isRemoved()) {
                stopSphere(player);
                it.remove();
                continue;
            }

            state.tickCount++;

            // Handle collapsing state (player stayed alive during animated collapse)
            if (state.collapsing) {
                state.collapseTick++;

                // Play collapsing whine sounds during collapse animation
                if (state.collapseTick < 16 && state.collapseTick % 2 == 0) {
                    // A whine plays on even collapse ticks from 2 to 14, which is 7 sounds. Pitch
                    // rises linearly from 0.8. At tick 14 it is 0.8 + (14/15) × 1.2 ≈ 1.92.
                    float pitch = 0.8f + (state.collapseTick / 15.0f) * 1.2f;
                    player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                            SoundEvents.CONDUIT_ATTACK_TARGET, SoundSource.PLAYERS, 0.8f, pitch);
                }

                // Trigger explosion when form is critically low, or at tick 18 as fallback
                if ((state.sphere.getFormProgress() <= 0.05f || state.collapseTick >= 18) && !state.exploding) {
                    state.exploding = true;
                    state.explosionTick = 0;
                    // Collapse explosion sound
                    player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                            SoundEvents.GENERIC_EXPLODE, SoundSource.PLAYERS, 1.5f, 0.8f);
                    // Remove air bubble blocks
                    for (var bp : state.airBubbleBlocks) {
                        if (player.level().isEmptyBlock(bp)) {
                            player.level().setBlockAndUpdate(bp, Blocks.WATER.defaultBlockState());
                        }
                    }
                    state.airBubbleBlocks.clear();
                }

                // Explosion animation
                if (state.exploding) {
                    state.explosionTick++;
                    // The wave radius grows by one block per tick. Entities strictly between
                    // (previous radius − 1) and (radius + 1) from the player are hit. For example,
                    // at explosion tick 3 that is distances between 1 and 4. The band is two
                    // blocks wide and grows by one per tick, so an entity can be inside it on
                    // consecutive ticks.
                    float wavePower = state.explosionTick * 1.0f;
                    float prevWavePower = (state.explosionTick - 1) * 1.0f;
                    // Damage entities in expanding wave ring
                    AABB ringBox = player.getBoundingBox().inflate(wavePower + 1.0f);
                    for (LivingEntity e : player.level().getEntitiesOfClass(LivingEntity.class, ringBox)) {
                        if (e == player) continue;
                        double dist = e.distanceTo(player);
                        if (dist < wavePower + 1.0f && dist > prevWavePower - 1.0f) {
                            e.hurt(player.level().damageSources().magic(), 20.0f);
                            Vec3 pushDir = e.position().subtract(player.position()).normalize();
                            e.setDeltaMovement(pushDir.scale(2.5).add(0.0, 0.5, 0.0));
                            e.hurtMarked = true;
                        }
                    }

                    // Form progress is driven upward by 0.3 per explosion tick, which the entity
                    // uses for the burst visual.
                    state.sphere.setFormProgress(state.explosionTick * 0.3f);

                    // Remove sphere after explosion animation
                    if (state.explosionTick > 12) {
                        state.sphere.discard();
                        it.remove();
                        continue;
                    }
                }

                // While collapsing, every other behaviour is skipped: no pushing, catching,
                // bubble, slamming or throw tracking.
                continue;
            }

            // === Push entities to sphere surface ===
            // PUSHES mobs away from player
            AABB area = player.getBoundingBox().inflate(SPHERE_RADIUS * 2);
            for (LivingEntity e : player.level().getEntitiesOfClass(LivingEntity.class, area)) {
                if (e == player || state.grabbedEntities.contains(e)) continue;
                Vec3 toEntity = e.position().subtract(player.position());
                double dist = toEntity.length();
                // Distance is measured in 3D from the feet, but the teleport only moves the mob
                // horizontally, to 2.5 times the horizontal part of the unit direction. A mob well
                // above or below ends up closer than 2.5 blocks horizontally.
                if (dist < SPHERE_RADIUS && dist > 0.1) {
                    // PUSH AWAY (opposite direction) via direct position override
                    Vec3 outDir = toEntity.normalize();
                    // Keep a safe distance so they don't clip the bubble
                    double teleportDist = SPHERE_RADIUS + 0.5;
                    e.teleportTo(player.getX() + outDir.x * teleportDist,
                            e.getY(),
                            player.getZ() + outDir.z * teleportDist);
                    e.setDeltaMovement(outDir.scale(1.5));
                    e.hurtMarked = true;
                } else if (dist <= 0.1) {
                    // Mob is too close, push them out directly
                    e.teleportTo(player.getX() + SPHERE_RADIUS + 0.5, e.getY(), player.getZ());
                    e.setDeltaMovement(new Vec3(PUSH_STRENGTH * 3, 0, 0));
                    e.hurtMarked = true;
                }
            }

            // === Catch incoming projectiles ===
            // Find projectiles near the player and catch them into the sphere
            AABB projectileScanBox = new AABB(
                    player.getX() - SPHERE_RADIUS - 8, player.getY() - SPHERE_RADIUS - 8, player.getZ() - SPHERE_RADIUS - 8,
                    player.getX() + SPHERE_RADIUS + 8, player.getY() + SPHERE_RADIUS + 8, player.getZ() + SPHERE_RADIUS + 8);
            // Projectiles are looked for in a cube reaching 10 blocks from the feet. Arrows not
            // shot by the player are caught within 7 blocks of mid-height, and other projectiles
            // heading in are turned back within 5.
            List<AbstractArrow> arrows = player.level().getEntitiesOfClass(AbstractArrow.class, projectileScanBox);
            for (AbstractArrow arrow : arrows) {
                if (arrow.isRemoved() || state.caughtArrows.contains(arrow) || arrow.getOwner() == player) continue;

                Vec3 playerCenter = player.position().add(0, player.getBbHeight() * 0.5, 0);
                double dist = arrow.position().distanceTo(playerCenter);

                // Catch arrows that are within sphere range
                if (dist < SPHERE_RADIUS + 5) {
                    LOGGER.debug("[SPHERE] Catching projectile {} at dist {}", arrow.getClass().getSimpleName(), dist);
                    // Stop and hold the projectile
                    arrow.setDeltaMovement(Vec3.ZERO);
                    arrow.setNoGravity(true);
                    // Place it at the sphere boundary in its direction from the player
                    Vec3 outDir = arrow.position().subtract(playerCenter).normalize();
                    if (outDir.lengthSqr() < 0.001) outDir = new Vec3(1, 0, 0);
                    arrow.setPos(
                            playerCenter.x + outDir.x * (SPHERE_RADIUS + 0.3),
                            playerCenter.y + outDir.y * (SPHERE_RADIUS + 0.3),
                            playerCenter.z + outDir.z * (SPHERE_RADIUS + 0.3));
                    state.caughtArrows.add(arrow);
                    state.sphere.setCaughtArrowCount(state.caughtArrows.size());
                    // Catch sound (quiet, bubbly)
                    player.level().playSound(null, arrow.getX(), arrow.getY(), arrow.getZ(),
                            SoundEvents.TRIDENT_HIT, SoundSource.PLAYERS, 0.5f, 1.5f);
                }
            }
            // Deflect all other (non-arrow) projectiles that get close
            List<Projectile> otherProjectiles = player.level().getEntitiesOfClass(Projectile.class, projectileScanBox);
            for (Projectile proj : otherProjectiles) {
                if (proj.isRemoved() || proj instanceof AbstractArrow) continue;
                Vec3 playerCenter = player.position().add(0, player.getBbHeight() * 0.5, 0);
                double dist = proj.position().distanceTo(playerCenter);
                if (dist < SPHERE_RADIUS + 3 && proj.getDeltaMovement().dot(playerCenter.subtract(proj.position())) > 0) {
                    // Deflect projectiles that get too close while still heading in
                    proj.setDeltaMovement(proj.getDeltaMovement().scale(-0.5));
                    proj.hurtMarked = true;
                }
            }

            // === Keep caught arrows floating around player orbiting ===
            Iterator<AbstractArrow> arrowIt = state.caughtArrows.iterator();
            int arrowIndex = 0;
            int totalArrows = state.caughtArrows.size();
            while (arrowIt.hasNext()) {
                AbstractArrow arrow = arrowIt.next();
                if (arrow.isRemoved()) {
                    arrowIt.remove();
                    continue;
                }
                // Arrows are spaced evenly around the orbit. The max(1, …) guard keeps the
                // division valid when the list is empty.
                float phi = (float)(Math.PI * 2 * arrowIndex / Math.max(1, totalArrows));
                float orbitR = SPHERE_RADIUS + 0.3f;
                // The orbit turns 0.05 rad per tick, which is about 126 ticks per revolution.
                float time = state.tickCount * 0.05f;
                double holdX = player.getX() + Math.cos(phi + time) * orbitR;
                double holdY = player.getY() + 1.5 + Math.sin(time * 2 + arrowIndex) * 0.3;
                double holdZ = player.getZ() + Math.sin(phi + time) * orbitR;
                Vec3 toHold = new Vec3(
                        holdX - arrow.getX(), holdY - arrow.getY(), holdZ - arrow.getZ());
                // The arrow is steered toward 30% of the gap each tick instead of being
                // teleported, so it glides into place.
                arrow.setDeltaMovement(toHold.scale(0.3));
                arrow.setNoGravity(true);
                arrow.hurtMarked = true;
                arrowIndex++;
            }
            state.sphere.setCaughtArrowCount(state.caughtArrows.size());

            // === Air Bubble Logic ===
            // When air bubble is ON: molds existing world water into air around the player
            // dynamically. Water blocks within a radius are turned to air, and when the
            // player moves, blocks at the old position get restored to water.
            // When OFF: all tracked air bubble blocks are restored to water.
            Set<BlockPos> newAirBlocks = new HashSet<>();
            BlockPos center = player.blockPosition();
            int r = 4;  // Radius around player
            if (state.airBubbleEnabled) {
                // Check if there IS water nearby to mold - only create bubble when underwater
                // An open bubble counts as water, so carving out a small pool does not end it.
                boolean nearWater = !state.airBubbleBlocks.isEmpty();
                // Water is looked for in a 13×13×13 cube (radius 6) before carving. Air is
                // refilled only when water is found there.
                int checkR = r + 2;
                loop:
                for (int dx = -checkR; dx <= checkR; dx++) {
                    for (int dy = -checkR; dy <= checkR; dy++) {
                        for (int dz = -checkR; dz <= checkR; dz++) {
                            BlockPos bp = center.offset(dx, dy, dz);
                            if (player.level().getFluidState(bp).is(Fluids.WATER) ||
                                player.level().getFluidState(bp).is(Fluids.FLOWING_WATER)) {
                                nearWater = true;
                                break loop;
                            }
                        }
                    }
                }
                if (nearWater) {
                    // Air bubble mode: mold nearby water into air, player can breathe
                    player.setAirSupply(player.getMaxAirSupply());
                    for (int dx = -r; dx <= r; dx++) {
                        for (int dy = -r; dy <= r; dy++) {
                            for (int dz = -r; dz <= r; dz++) {
                                // Only water within radius 4 of the player's block position is
                                // turned to air.
                                if (dx * dx + dy * dy + dz * dz <= r * r) {
                                    BlockPos bp = center.offset(dx, dy, dz);
                                    if (player.level().getFluidState(bp).is(Fluids.WATER) ||
                                        player.level().getFluidState(bp).is(Fluids.FLOWING_WATER)) {
                                        player.level().setBlockAndUpdate(bp, Blocks.AIR.defaultBlockState());
                                        // The position is stored as immutable because it is kept
                                        // across ticks.
                                        newAirBlocks.add(bp.immutable());
                                    } else if (state.airBubbleBlocks.contains(bp)) {
                                        newAirBlocks.add(bp.immutable()); // still carved: kept, not refilled
                                    }
                                }
                            }
                        }
                    }
                }
                // If no water nearby, don't create an air bubble (do nothing)
            }
            // Restore old air bubble blocks that are no longer in the new set
            for (var old : state.airBubbleBlocks) {
                if (!newAirBlocks.contains(old)) {
                    if (player.level().isEmptyBlock(old)) {
                        player.level().setBlockAndUpdate(old, Blocks.WATER.defaultBlockState());
                    }
                }
            }
            state.airBubbleBlocks = newAirBlocks;

            // === Levitation ===
            if (state.levitateTicks > 0) {
                // Levitation decays by 2 per tick, and the lift fades with it. For example, 20
                // becomes 18, giving ramp 0.9 and an upward push of 0.036 per tick.
                state.levitateTicks = Math.max(0, state.levitateTicks - 2);
                float ramp = state.levitateTicks / 20.0f;
                if (ramp > 0.01f) {
                    Vec3 motion = player.getDeltaMovement();
                    double force = 0.08 * ramp * 0.5;
                    player.setDeltaMovement(motion.x, motion.y + force, motion.z);
                    player.hurtMarked = true;
                    // Fall distance is reset while rising, so hovering does not build up fall
                    // damage.
                    player.resetFallDistance();
                }
            }

            // === Slamming ===
            if (state.slamPhase == SlamPhase.LIFTING) {
                state.slamTick++;
                // The lift is linear: SLAM_LIFT_HEIGHT / SLAM_LIFT_TICKS, which is 1 block per
                // tick, reaching +10 after 10 ticks.
                float liftProgress = state.slamTick / (float)SLAM_LIFT_TICKS;
                for (LivingEntity e : state.grabbedEntities) {
                    if (e.isRemoved() || !e.isAlive()) continue;
                    Double origY = state.slamOriginalY.get(e.getId());
                    // Mobs grabbed after the slam started have no recorded height, so they lift
                    // from where they are now.
                    if (origY == null) origY = e.getY();
                    double targetY = origY + SLAM_LIFT_HEIGHT * liftProgress;
                    e.setPos(e.getX(), targetY, e.getZ());
                    e.setDeltaMovement(Vec3.ZERO);
                    e.hurtMarked = true;
                    e.setNoGravity(true);
                }
                if (state.slamTick >= SLAM_LIFT_TICKS) {
                    state.slamPhase = SlamPhase.SLAMMING;
                    state.slamTick = 0;
                }
            } else if (state.slamPhase == SlamPhase.SLAMMING) {
                boolean allLanded = true;
                for (LivingEntity e : state.grabbedEntities) {
                    if (e.isRemoved() || !e.isAlive()) continue;
                    e.setNoGravity(false);
                    // The downward speed is forced to -5 every tick. Each tick a mob is found on
                    // the ground, it takes SLAM_DAMAGE.
                    e.setDeltaMovement(0, -5.0, 0);
                    e.hurtMarked = true;
                    if (e.onGround()) {
                        e.hurt(player.level().damageSources().magic(), SLAM_DAMAGE);
                        player.level().playSound(null, e.getX(), e.getY(), e.getZ(),
                                SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.PLAYERS, 2.0f, 0.5f);
                    } else {
                        allLanded = false;
                    }
                }
                state.slamTick++;
                // The slam ends once every living mob is on the ground, or after 41 slamming
                // ticks. At that point any mob still airborne is damaged anyway.
                if (allLanded || state.slamTick > 40) {
                    for (LivingEntity e : state.grabbedEntities) {
                        if (e.isRemoved() || !e.isAlive()) continue;
                        if (!e.onGround()) {
                            e.hurt(player.level().damageSources().magic(), SLAM_DAMAGE);
                            player.level().playSound(null, e.getX(), e.getY(), e.getZ(),
                                    SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.PLAYERS, 2.0f, 0.5f);
                        }
                        e.setNoGravity(false);
                        if (e instanceof Mob m) m.setNoAi(false);
                    }
                    // slamOriginalY is not cleared here. It is cleared when the next slam starts.
                    state.grabbedEntities.clear();
                    state.slamPhase = SlamPhase.NONE;
                    state.sphere.setSlamming(false);
                    state.sphere.setGrabbing(false);
                    state.sphere.setGrabTargetId(-1);
                    state.sphere.setGrabCount(0);
                }
            } else {
                // Continuous grab visual - keep entities hovering in sphere
                Iterator<LivingEntity> grabIt = state.grabbedEntities.iterator();
                int grabIndex = 0;
                int totalGrabbed = state.grabbedEntities.size();
                while (grabIt.hasNext()) {
                    LivingEntity e = grabIt.next();
                    // Dead or removed mobs leave the held list here, which is also what clears the
                    // grabbing flag below.
                    if (e.isRemoved() || !e.isAlive()) {
                        grabIt.remove();
                        continue;
                    }
                    float time = state.tickCount * 0.03f;
                    float phi = (float)(Math.PI * 2 * grabIndex / Math.max(1, totalGrabbed)) + time;
                    // The polar angle cycles through 72°, 108° and 144° by index, spreading held
                    // mobs over three heights. The vertical offset is flattened to 0.3 of the 5.5
                    // radius.
                    float theta = (float)(Math.PI * 2 / 5 + Math.PI / 5 * (grabIndex % 3));
                    float spreadR = 5.5f;
                    float bobY = (float)Math.sin(time * 2 + grabIndex * 1.5) * 0.3f;
                    double holdX = player.getX() + Math.sin(theta) * Math.cos(phi) * spreadR;
                    double holdY = player.getY() + 2.5 + Math.cos(theta) * spreadR * 0.3 + bobY;
                    double holdZ = player.getZ() + Math.sin(theta) * Math.sin(phi) * spreadR;
                    // Grab radius animation: fade in over 15 ticks
                    int grabTick = state.grabTickMap.getOrDefault(e.getId(), 0);
                    // The step toward the hold point ramps from 0 to full over 15 ticks and is
                    // then scaled by 0.3. At grab tick 5 the mob covers 5/15 × 0.3 = 10% of the
                    // gap.
                    float lerpFactor = Math.min(1.0f, grabTick / 15.0f);
                    double moveX = (holdX - e.getX()) * lerpFactor;
                    double moveY = (holdY - e.getY()) * lerpFactor;
                    double moveZ = (holdZ - e.getZ()) * lerpFactor;
                    e.teleportTo(e.getX() + moveX * 0.3, e.getY() + moveY * 0.3, e.getZ() + moveZ * 0.3);
                    e.setDeltaMovement(Vec3.ZERO);
                    e.hurtMarked = true;
                    e.setNoGravity(true);
                    if (e instanceof Mob mob) {
                        // Clearing the target and navigation each tick keeps held mobs from
                        // acting.
                        mob.setTarget(null);
                        mob.getNavigation().stop();
                    }
                    // Setting the swell direction to -1 every tick keeps a held creeper's fuse
                    // winding down.
                    if (e instanceof Creeper creeper) creeper.setSwellDir(-1);
                    state.grabTickMap.put(e.getId(), grabTick + 1);
                    grabIndex++;
                }
                state.sphere.setGrabCount(state.grabbedEntities.size());
                if (state.grabbedEntities.isEmpty() && state.sphere.isGrabbing()) {
                    state.sphere.setGrabbing(false);
                    state.sphere.setGrabTargetId(-1);
                }
            }
            // === Thrown mob collision check ===
            // Check if any thrown mob collides with any other mob
            Iterator<Map.Entry<Integer, Integer>> thrownIt = state.thrownMobs.entrySet().iterator();
            while (thrownIt.hasNext()) {
                Map.Entry<Integer, Integer> thrownEntry = thrownIt.next();
                int entityId = thrownEntry.getKey();
                // The countdown is decremented before the check, so a throw tracked with 20 is
                // checked on 19 ticks.
                int ticksLeft = thrownEntry.getValue() - 1;
                if (ticksLeft <= 0) {
                    thrownIt.remove();
                    continue;
                }
                thrownEntry.setValue(ticksLeft);
                // Find the thrown entity
                Entity thrownEntity = player.level().getEntity(entityId);
                if (thrownEntity == null || thrownEntity.isRemoved()) {
                    thrownIt.remove();
                    continue;
                }
                // Check collision with other mobs
                AABB collisionBox = thrownEntity.getBoundingBox().inflate(0.5);
                List<LivingEntity> hit = player.level().getEntitiesOfClass(LivingEntity.class, collisionBox);
                for (LivingEntity target : hit) {
                    // The thrower and the thrown mob itself are never counted as collisions.
                    if (target == player || target.getId() == entityId) continue;
                    // Damage and knockback
                    target.hurt(player.level().damageSources().magic(), THROWN_COLLISION_DAMAGE);
                    target.setDeltaMovement(target.getDeltaMovement().add(
                            thrownEntity.getDeltaMovement().normalize().scale(0.5)));
                    target.hurtMarked = true;
                    if (thrownEntity instanceof LivingEntity thrownLiving) {
                        thrownLiving.hurt(player.level().damageSources().magic(), THROWN_COLLISION_DAMAGE);
                    }
                    // Tracking ends at the first collision, so each throw hits at most one target,
                    // and both sides take 15 damage.
                    thrownIt.remove();
                    break;
                }
            }

            // === Visual FX ===
            if (state.sphere.isThrowing() && state.tickCount % 10 == 0) {
                state.sphere.setThrowing(false);
            }
            if (state.sphere.isBlasting() && state.tickCount % 5 == 0) {
                state.sphere.setBlasting(false);
            }

            // Ambient underwater sound
            if (state.tickCount % 40 == 0) {
                player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                        SoundEvents.AMBIENT_UNDERWATER_LOOP, SoundSource.PLAYERS, 0.3f, 1.2f);
            }
        }
    }
}
