/*
 * Keeps a water sphere entity centred on its owner's mid-height and holds its state and the state
 * of four tornado rings in synced entity data. Each tick ages the sphere and finds the owner by
 * cached entity id or by owner UUID. It then grows or shrinks the form progress and, on the
 * server, steps ring formation, ring drain timers and the two feeds that unwind rings 1 and 2 and
 * later return them. Most numbers here are progress values near 0 to 1, moved by fixed amounts per
 * tick. Only the core sphere fields and the owner are written to the save; ring, feed, drain and
 * tornado fields start again from their defaults after a load.
 */
package com.milelor.waterbending.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Extends the plain Entity base rather than a living entity, so there is no health or AI; its
 * position and visible state come from tick and the setters below.
 */
public class WaterSphereEntity extends Entity {

    /**
     * Runtime entity id of the followed player, -1 when none is set; because the id is not stable
     * across reconnects, getTargetPlayer can replace it from ownerUUID.
     */
    private static final EntityDataAccessor<Integer> DATA_TARGET_PLAYER =
            SynchedEntityData.defineId(WaterSphereEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> DATA_SPHERE_RADIUS =
            SynchedEntityData.defineId(WaterSphereEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Boolean> DATA_ACTIVE =
            SynchedEntityData.defineId(WaterSphereEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_GRABBING =
            SynchedEntityData.defineId(WaterSphereEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Entity id of the grab target, -1 when none; like the grab, throw, blast and slam flags, this
     * class only stores, syncs and saves it.
     */
    private static final EntityDataAccessor<Integer> DATA_GRAB_TARGET =
            SynchedEntityData.defineId(WaterSphereEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> DATA_THROWING =
            SynchedEntityData.defineId(WaterSphereEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_BLASTING =
            SynchedEntityData.defineId(WaterSphereEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Sphere build-up; tick raises it while active and lowers it while inactive or collapsing,
     * discarding the entity once it would reach 0.
     */
    private static final EntityDataAccessor<Float> DATA_FORM_PROGRESS =
            SynchedEntityData.defineId(WaterSphereEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> DATA_GRAB_COUNT =
            SynchedEntityData.defineId(WaterSphereEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> DATA_SLAMMING =
            SynchedEntityData.defineId(WaterSphereEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_COLLAPSING =
            SynchedEntityData.defineId(WaterSphereEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> DATA_CAUGHT_ARROW_COUNT =
            SynchedEntityData.defineId(WaterSphereEntity.class, EntityDataSerializers.INT);

    // Tornado ring progress (0.0 to 1.0) for each ring
    private static final EntityDataAccessor<Float> DATA_RING_1_PROGRESS =
            SynchedEntityData.defineId(WaterSphereEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Ring progress is not held to 0..1: a negative value is a delayed start that tick counts
     * upward, and exactly 0 means empty and never grows by itself.
     */
    private static final EntityDataAccessor<Float> DATA_RING_2_PROGRESS =
            SynchedEntityData.defineId(WaterSphereEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_RING_3_PROGRESS =
            SynchedEntityData.defineId(WaterSphereEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_RING_4_PROGRESS =
            SynchedEntityData.defineId(WaterSphereEntity.class, EntityDataSerializers.FLOAT);
    // Whether all 4 rings are active (tornado sheath mode)
    private static final EntityDataAccessor<Boolean> DATA_ALL_RINGS_ACTIVE =
            SynchedEntityData.defineId(WaterSphereEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * The ring source block is kept as three ints, written together by setRingSourcePos and
     * rebuilt by getRingSourcePos.
     */
    private static final EntityDataAccessor<Integer> DATA_RING_SRC_X =
            SynchedEntityData.defineId(WaterSphereEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_RING_SRC_Y =
            SynchedEntityData.defineId(WaterSphereEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_RING_SRC_Z =
            SynchedEntityData.defineId(WaterSphereEntity.class, EntityDataSerializers.INT);
    /**
     * Tick only ever clears this flag: when no ring grew during the tick, or when a growing ring
     * is within 0.02 of full.
     */
    private static final EntityDataAccessor<Boolean> DATA_RING_FORMING =
            SynchedEntityData.defineId(WaterSphereEntity.class, EntityDataSerializers.BOOLEAN);

    // Tornado feed state (0=none, 1=feeding ring1, 2=feeding rings 1 and 2)
    private static final EntityDataAccessor<Integer> DATA_TORNADO_FEED_STATE =
            SynchedEntityData.defineId(WaterSphereEntity.class, EntityDataSerializers.INT);
    // Feed traversal progress (0.0 to 1.0) for each feeder
    private static final EntityDataAccessor<Float> DATA_FEED_PROGRESS_1 =
            SynchedEntityData.defineId(WaterSphereEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Feed progress rises by 0.015 per tick while its ring is fed and falls during retraction;
     * while it is above 0 the matching ring is left out of the formation loop.
     */
    private static final EntityDataAccessor<Float> DATA_FEED_PROGRESS_2 =
            SynchedEntityData.defineId(WaterSphereEntity.class, EntityDataSerializers.FLOAT);
    // Tornado center position
    private static final EntityDataAccessor<Integer> DATA_TORNADO_X =
            SynchedEntityData.defineId(WaterSphereEntity.class, EntityDataSerializers.INT);
    /**
     * The tornado centre is split into X, Y and Z ints like the ring source; tick never reads it,
     * so it changes only through setTornadoPos.
     */
    private static final EntityDataAccessor<Integer> DATA_TORNADO_Y =
            SynchedEntityData.defineId(WaterSphereEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_TORNADO_Z =
            SynchedEntityData.defineId(WaterSphereEntity.class, EntityDataSerializers.INT);
    /**
     * Per-ring drain timers: a value above 0.001 marks the ring as being removed, and tick lowers
     * it by 0.006 per tick, so a drain started at 1.0 lasts about 167 ticks.
     */
    private static final EntityDataAccessor<Float> DATA_REMOVAL_1 =
            SynchedEntityData.defineId(WaterSphereEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_REMOVAL_2 =
            SynchedEntityData.defineId(WaterSphereEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_REMOVAL_3 =
            SynchedEntityData.defineId(WaterSphereEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_REMOVAL_4 =
            SynchedEntityData.defineId(WaterSphereEntity.class, EntityDataSerializers.FLOAT);

    // Drain source positions for each ring
    private static final EntityDataAccessor<Integer> DATA_DRAIN_SRC_1X =
            SynchedEntityData.defineId(WaterSphereEntity.class, EntityDataSerializers.INT);
    /**
     * Each ring's drain source is three ints read back as one BlockPos by getDrainSourcePos; tick
     * never reads these.
     */
    private static final EntityDataAccessor<Integer> DATA_DRAIN_SRC_1Y =
            SynchedEntityData.defineId(WaterSphereEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_DRAIN_SRC_1Z =
            SynchedEntityData.defineId(WaterSphereEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_DRAIN_SRC_2X =
            SynchedEntityData.defineId(WaterSphereEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_DRAIN_SRC_2Y =
            SynchedEntityData.defineId(WaterSphereEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_DRAIN_SRC_2Z =
            SynchedEntityData.defineId(WaterSphereEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_DRAIN_SRC_3X =
            SynchedEntityData.defineId(WaterSphereEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_DRAIN_SRC_3Y =
            SynchedEntityData.defineId(WaterSphereEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_DRAIN_SRC_3Z =
            SynchedEntityData.defineId(WaterSphereEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_DRAIN_SRC_4X =
            SynchedEntityData.defineId(WaterSphereEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_DRAIN_SRC_4Y =
            SynchedEntityData.defineId(WaterSphereEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_DRAIN_SRC_4Z =
            SynchedEntityData.defineId(WaterSphereEntity.class, EntityDataSerializers.INT);

    /**
     * Age cap in ticks: 20 * 60 * 60 = 72000, one hour at the standard 20 ticks per second, after
     * which tick discards the sphere whatever its state.
     */
    private static final int MAX_LIFETIME = 20 * 60 * 60;
    /**
     * Not saved, so it restarts at 0 after a reload; it also gates the once-per-20-ticks state
     * prints.
     */
    private int ticksAlive = 0;
    /**
     * Consecutive ticks with no live target player; reset to 0 whenever the target is found, and
     * not saved.
     */
    private int offlineTicks = 0;
    /**
     * Form progress as it stood at the start of the current tick, for getLerpedFormProgress to
     * blend between ticks.
     */
    public float prevFormProgress;
    /**
     * A plain field rather than synced entity data, so the data sync does not carry it.
     */
    private UUID ownerUUID = null;

    /**
     * No physics and no gravity leave placement entirely to the setPos call in tick, so the sphere
     * neither falls nor collides while following the player.
     */
    public WaterSphereEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_TARGET_PLAYER, -1);
        builder.define(DATA_SPHERE_RADIUS, 2.0f);
        builder.define(DATA_ACTIVE, true);
        builder.define(DATA_GRABBING, false);
        builder.define(DATA_GRAB_TARGET, -1);
        builder.define(DATA_THROWING, false);
        builder.define(DATA_BLASTING, false);
        builder.define(DATA_FORM_PROGRESS, 0.0f);
        builder.define(DATA_GRAB_COUNT, 0);
        builder.define(DATA_SLAMMING, false);
        builder.define(DATA_COLLAPSING, false);
        builder.define(DATA_CAUGHT_ARROW_COUNT, 0);
        builder.define(DATA_RING_1_PROGRESS, 0.0f);
        builder.define(DATA_RING_2_PROGRESS, 0.0f);
        builder.define(DATA_RING_3_PROGRESS, 0.0f);
        builder.define(DATA_RING_4_PROGRESS, 0.0f);
        builder.define(DATA_ALL_RINGS_ACTIVE, false);
        builder.define(DATA_RING_SRC_X, 0);
        builder.define(DATA_RING_SRC_Y, 0);
        builder.define(DATA_RING_SRC_Z, 0);
        builder.define(DATA_RING_FORMING, false);
        builder.define(DATA_TORNADO_FEED_STATE, 0);
        builder.define(DATA_FEED_PROGRESS_1, 0.0f);
        builder.define(DATA_FEED_PROGRESS_2, 0.0f);
        builder.define(DATA_TORNADO_X, 0);
        builder.define(DATA_TORNADO_Y, 0);
        builder.define(DATA_TORNADO_Z, 0);
        builder.define(DATA_REMOVAL_1, 0.0f);
        builder.define(DATA_REMOVAL_2, 0.0f);
        builder.define(DATA_REMOVAL_3, 0.0f);
        builder.define(DATA_REMOVAL_4, 0.0f);
        builder.define(DATA_DRAIN_SRC_1X, 0);
        builder.define(DATA_DRAIN_SRC_1Y, 0);
        builder.define(DATA_DRAIN_SRC_1Z, 0);
        builder.define(DATA_DRAIN_SRC_2X, 0);
        builder.define(DATA_DRAIN_SRC_2Y, 0);
        builder.define(DATA_DRAIN_SRC_2Z, 0);
        builder.define(DATA_DRAIN_SRC_3X, 0);
        builder.define(DATA_DRAIN_SRC_3Y, 0);
        builder.define(DATA_DRAIN_SRC_3Z, 0);
        builder.define(DATA_DRAIN_SRC_4X, 0);
        builder.define(DATA_DRAIN_SRC_4Y, 0);
        builder.define(DATA_DRAIN_SRC_4Z, 0);
    }

    @Override
    public void tick() {
        super.tick();
        ticksAlive++;
        // Recorded before any change this tick, so prevFormProgress and the value after tick
        // bracket one tick of growth or shrink.
        prevFormProgress = getFormProgress();

        // The age cap is checked before the owner lookup, so an online owner cannot keep a sphere
        // past MAX_LIFETIME.
        if (ticksAlive > MAX_LIFETIME) { this.discard(); return; }

        // A removed player is handled like a missing one and falls through to the offline branch.
        Player target = getTargetPlayer();
        if (target != null && !target.isRemoved()) {
            // Target player found — active
            offlineTicks = 0;
            // A dead but not yet removed owner ends the sphere at once, with no shrink animation.
            if (!target.isAlive()) { this.discard(); return; }
            // Runs on both client and server each tick.
            this.setPos(target.getX(), target.getY() + target.getBbHeight() * 0.5, target.getZ());

            // Re-register the server player if they've reconnected
            if (!level().isClientSide() && isActive() && !isCollapsing()
                    && target instanceof ServerPlayer sp
                    && !WaterSphereHandler.isInSphere(sp.getUUID())) {
                // Only on the server, for an active, non-collapsing sphere whose owner
                // WaterSphereHandler.isInSphere does not report, the handler is handed this
                // existing entity again.
                WaterSphereHandler.reRegisterSphere(sp, this);
            }

            // Owner online — normal formation and ring logic
            if (isActive() && getFormProgress() < 1.0f) {
                // Grows by 0.04 per tick, capped at 1.0, so a sphere starting at 0 is fully formed
                // after 25 ticks.
                setFormProgress(Math.min(1.0f, getFormProgress() + 0.04f));
            }

            // Tornado sheath ring formation/drain animation (server-side)
            if (isActive() && !isCollapsing() && !level().isClientSide()) {
                // Set when any ring grows this tick; checked after the loop to clear the forming
                // flag.
                boolean anyForming = false;
                // Read once here: a value of 1 drives ring 1's feed below, and 2 or more drives
                // the feeds of rings 1 and 2.
                int feedState = getTornadoFeedState();

                // Prints ring, feed and removal state to standard output once every 20 ticks.
                if (ticksAlive % 20 == 0) {
                    System.out.println("[SPHERE TICK] feedState=" + feedState
                            + " r1=" + String.format("%.3f", getRingProgress(1))
                            + " r2=" + String.format("%.3f", getRingProgress(2))
                            + " r3=" + String.format("%.3f", getRingProgress(3))
                            + " r4=" + String.format("%.3f", getRingProgress(4))
                            + " fp1=" + String.format("%.3f", getFeedProgress(1))
                            + " fp2=" + String.format("%.3f", getFeedProgress(2))
                            + " rem1=" + String.format("%.3f", getRemovalProgress(1))
                            + " rem2=" + String.format("%.3f", getRemovalProgress(2))
                            + " rem3=" + String.format("%.3f", getRemovalProgress(3))
                            + " rem4=" + String.format("%.3f", getRemovalProgress(4)));
                }

                // Ring formation: handles both first-form AND fill-back.
                // Ring fills at full speed until it reaches 75%, then slows
                // down as it approaches 100%.
                // Only paused if feeding (fill-back phase) or being removed.
                for (int r = 1; r <= 4; r++) {
                    // Only rings 1 and 2 have feeds, so rings 3 and 4 never count as fed; a fed
                    // ring's progress is moved by the feed code further down instead.
                    boolean beingFed = (r == 1 && getFeedProgress(1) > 0f) || (r == 2 && getFeedProgress(2) > 0f);
                    boolean beingRemoved = isRingRemoving(r);
                    float rp = getRingProgress(r);

                    // Only form if not empty, not already full, and not being fed/removed
                    boolean shouldForm = rp > 0f && rp < 1.0f && !beingFed && !beingRemoved;

                    // Exactly 0 stays empty here; only a partial ring grows, which is why the
                    // warm-up branch restarts rings at 0.01 rather than 0.
                    if (shouldForm) {
                        float rate = 0.020f;
                        if (rp > 0.75f) {
                            // Above 75% the step falls linearly from 0.020 toward 0.005 at full:
                            // at rp 0.875, slowT is 0.5 and the step is 0.020 - 0.0075 = 0.0125.
                            float slowT = (rp - 0.75f) / 0.25f;
                            rate = 0.020f - (slowT * 0.015f);
                        }
                        // From 0.01, a ring reaches 0.75 in about 37 ticks at the full rate and
                        // then slows as the step shrinks.
                        float newRp = Math.min(1.0f, rp + rate);
                        System.out.println("[FORMATION] ring" + r + " " + String.format("%.3f", rp) + " -> " + String.format("%.3f", newRp)
                                + " fed=" + beingFed + " rem=" + beingRemoved
                                + " fp=" + String.format("%.3f", r <= 2 ? getFeedProgress(r) : 0f));
                        setRingProgress(r, newRp);
                        anyForming = true;
                        // Compares the old value plus 0.02, not the actual step, so the flag
                        // clears once the ring is within 0.02 of full.
                        if (rp + 0.02f >= 1.0f) {
                            setRingForming(false);
                        }
                    } else if (rp < 0f) {
                        // Negative progress = waiting for delayed start (from fill-back)
                        float newRp = rp + 0.05f; // warm-up
                        // Warm-up adds 0.05 per tick, even for a fed or draining ring, and on
                        // reaching 0 or above it lands on 0.01 so formation picks it up the next
                        // tick: -0.12 goes to -0.07, then -0.02, then 0.01.
                        if (newRp >= 0f && rp < 0f) {
                            newRp = 0.01f; // start fresh from empty (no regen of quantity)
                        }
                        setRingProgress(r, newRp);
                    }

                }

                // Clears the flag when no ring grew this tick, which covers the case where every
                // ring is full, empty, fed or draining.
                if (!anyForming && isRingForming()) {
                    setRingForming(false);
                }

                // All rings active check
                boolean all = getActiveRingCount() == 4;
                // Writes the synced flag only when it changes; rings count as active from 0.9, so
                // the flag can turn on before the last ring is completely full.
                if (all && !areAllRingsActive()) setAllRingsActive(true);
                if (!all && areAllRingsActive()) setAllRingsActive(false);

                // tick down removal animations
                for (int r = 1; r <= 4; r++) {
                    float remProg = getRemovalProgress(r);
                    if (remProg > 0f) {
                        // Never goes below 0; this loop runs after formation, so a ring whose
                        // drain ends this tick was still kept out of growth this tick.
                        float newProg = Math.max(0f, remProg - 0.006f);
                        setRemovalProgress(r, newProg);
                        setRingProgress(r, 0.01f); // Hold the ring just above empty while it drains
                        // On completion the ring and its timer are set to exactly 0, and for rings
                        // 1 and 2 leftover feed is cleared, so the retraction branch below does
                        // not raise the emptied ring again.
                        if (newProg <= 0f) {
                            System.out.println("[DRAIN DONE] ring" + r + " removal complete, setting rp=0");
                            setRingProgress(r, 0f);
                            setRemovalProgress(r, 0f);
                            if (r <= 2) {
                                System.out.println("[DRAIN DONE] ring" + r + " clearing fp residual: " + String.format("%.6f", getFeedProgress(r)));
                                setFeedProgress(r, 0f);
                            }
                        }
                    }
                }

                // Feed unwinding: fp -> 1.0, rp -> 0.0 (bottom-to-top turbulence)
                float unwRate = 0.015f; // ~67 ticks = 3.3s per ring draining to bottom
                float retRate = 0.010f; // ~100 ticks = 5s per ring returning
                // retRate is split by how much each still has to travel, so both finish together

                // Ring 1
                float fp1 = getFeedProgress(1);
                // Read after this tick's formation and drain steps have run.
                float rp1 = getRingProgress(1);
                // A feedState of 1 or 2 unwinds ring 1, with the feed climbing to 1 and the ring
                // dropping to 0 at 0.015 per tick, about 67 ticks from full; a draining ring is
                // skipped.
                if (feedState >= 1 && !isRingRemoving(1)) {
                    if (fp1 < 1f) setFeedProgress(1, Math.min(1f, fp1 + unwRate));
                    if (rp1 > 0f) setRingProgress(1, Math.max(0f, rp1 - unwRate));
                } else if (fp1 > 0f && !isRingRemoving(1)) {
                    // Retraction: both fp and rp move at equal progress speed
                    // How "far" each has to travel before done
                    float feedRemaining = fp1;       // ring 1 fp -> 0.0 means sinking complete
                    float ringRemaining = 1f - rp1;  // ring 1 rp -> 1.0 means filled back
                    float maxRemaining = Math.max(feedRemaining, ringRemaining);
                    // Skips the step once both values are within 0.001 of done, which also keeps
                    // maxRemaining away from zero in the divisions below.
                    if (maxRemaining > 0.001f) {
                        // Distribute retRate proportionally so both travel together
                        float feedRate = retRate * (feedRemaining / maxRemaining);
                        // The side with farther to go moves the full 0.010 and the other moves in
                        // proportion: with fp1 0.6 and rp1 0.8, fp drops 0.010 and rp rises about
                        // 0.0033 per tick, and both finish after 60 ticks.
                        float ringRate = retRate * (ringRemaining / maxRemaining);
                        float newFp = Math.max(0f, fp1 - feedRate);
                        float newRp = Math.min(1f, rp1 + ringRate);
                        setFeedProgress(1, newFp);
                        setRingProgress(1, newRp);
                        // Logs the retraction step once every 20 ticks.
                        if (ticksAlive % 20 == 0) {
                            System.out.println("[RETRACT1] fp1=" + String.format("%.3f", fp1) + "->" + String.format("%.3f", newFp) + " rp1=" + String.format("%.3f", rp1) + "->" + String.format("%.3f", newRp));
                        }
                    }
                }

                // Snap check: ring and feed are locked together during retraction.
                // Only snap ring 1 to 1.0 when ring 1 feed has fully retracted.
                if (getFeedProgress(1) == 0f && getRingProgress(1) > 0.95f && getRingProgress(1) < 1f && !isRingRemoving(1)) {
                    // Finishes a ring left between 0.95 and 1 once its feed is exactly 0, which
                    // the Math.max clamp in retraction produces; an unfed ring below 0.95 is grown
                    // by the formation loop on later ticks instead.
                    System.out.println("[SNAP1] Snapping ring1 from " + String.format("%.4f", getRingProgress(1)) + " to 1.0");
                    setRingProgress(1, 1f);
                }

                // Ring 2
                float fp2 = getFeedProgress(2);
                // Ring 2 repeats ring 1's steps with its own feed, but unwinds only when feedState
                // is 2 or more.
                float rp2 = getRingProgress(2);
                if (feedState >= 2 && !isRingRemoving(2)) {
                    if (fp2 < 1f) setFeedProgress(2, Math.min(1f, fp2 + unwRate));
                    if (rp2 > 0f) setRingProgress(2, Math.max(0f, rp2 - unwRate));
                } else if (fp2 > 0f && !isRingRemoving(2)) {
                    // Retraction: equal distance -> equal progress speed
                    float feedRemaining = fp2;
                    float ringRemaining = 1f - rp2;
                    float maxRemaining = Math.max(feedRemaining, ringRemaining);
                    if (maxRemaining > 0.001f) {
                        // Same proportional split as ring 1, so ring 2's feed and ring also finish
                        // retracting on the same tick.
                        float feedRate = retRate * (feedRemaining / maxRemaining);
                        float ringRate = retRate * (ringRemaining / maxRemaining);
                        float newFp = Math.max(0f, fp2 - feedRate);
                        float newRp = Math.min(1f, rp2 + ringRate);
                        setFeedProgress(2, newFp);
                        setRingProgress(2, newRp);
                        if (ticksAlive % 20 == 0) {
                            System.out.println("[RETRACT2] fp2=" + String.format("%.3f", fp2) + "->" + String.format("%.3f", newFp) + " rp2=" + String.format("%.3f", rp2) + "->" + String.format("%.3f", newRp));
                        }
                    }
                }

                // Snap ring 2 to 1.0 when its feed has fully retracted
                if (getFeedProgress(2) == 0f && getRingProgress(2) > 0.95f && getRingProgress(2) < 1f && !isRingRemoving(2)) {
                    // Same snap as ring 1, applied to ring 2.
                    System.out.println("[SNAP2] Snapping ring2 from " + String.format("%.4f", getRingProgress(2)) + " to 1.0");
                    setRingProgress(2, 1f);
                }
            }

            // Not limited to the server; collapsing takes priority over the inactive fade.
            if (isCollapsing()) {
                // Collapse removes 0.07 per tick, so a fully formed sphere is discarded on the
                // 15th tick, when the value would pass 0.
                float fp = getFormProgress() - 0.07f;
                if (fp <= 0f) { this.discard(); return; }
                setFormProgress(fp);
            } else if (!isActive()) {
                // An inactive sphere fades more slowly, 0.06 per tick, and is discarded on the
                // 17th tick from full.
                float fp = getFormProgress() - 0.06f;
                if (fp <= 0f) { this.discard(); return; }
                setFormProgress(fp);
            }
        } else {
            // Target player not found — wait for them to reconnect.
            offlineTicks++;
            // Prevent a sphere being left behind forever
            if (offlineTicks > 20 * 60 * 5) { // 5 minutes of waiting
                // Discarded on the 6001st offline tick (20 * 60 * 5 = 6000); until then the sphere
                // stays at its last position, because setPos runs only when the owner is found.
                this.discard();
            }
        }
    }

    /**
     * Blends last tick's start value toward the current one by the partial tick pt: with prev
     * 0.40, current 0.44 and pt 0.5 the result is 0.42.
     */
    public float getLerpedFormProgress(float pt) {
        return prevFormProgress + (getFormProgress() - prevFormProgress) * pt;
    }

    // --- Getters/Setters ---
    public void setTargetPlayerId(int id) { entityData.set(DATA_TARGET_PLAYER, id); }
    public int getTargetPlayerId() { return entityData.get(DATA_TARGET_PLAYER); }

    /**
     * With a null owner, getTargetPlayer accepts any player at the cached id and skips the UUID
     * lookup.
     */
    public void setOwnerUUID(UUID uuid) { this.ownerUUID = uuid; }
    public UUID getOwnerUUID() { return ownerUUID; }

    /**
     * The cached entity id is tried first, and is taken only if it names the owner. If it fails,
     * the server resolves the owner UUID and stores the new id, because a reconnecting player (or
     * a reload) gives a new entity id. On the client only the id path applies.
     */
    public Player getTargetPlayer() {
        int id = getTargetPlayerId();
        if (id != -1) {
            Entity e = level().getEntity(id);
            // With a known owner, an id that now belongs to a different player is ignored and the
            // UUID lookup runs next.
            if (e instanceof Player p && (ownerUUID == null || ownerUUID.equals(p.getUUID()))) return p;
        }
        if (ownerUUID != null && level() instanceof ServerLevel sl) {
            ServerPlayer sp = sl.getServer().getPlayerList().getPlayer(ownerUUID);
            // A successful lookup writes the new id into synced data, so this getter also
            // refreshes the cached id for later calls and for clients.
            if (sp != null) { setTargetPlayerId(sp.getId()); return sp; }
        }
        return null;
    }

    public float getSphereRadius() { return entityData.get(DATA_SPHERE_RADIUS); }
    public void setSphereRadius(float r) { entityData.set(DATA_SPHERE_RADIUS, r); }

    public boolean isActive() { return entityData.get(DATA_ACTIVE); }
    public void setActive(boolean a) { entityData.set(DATA_ACTIVE, a); }

    public boolean isGrabbing() { return entityData.get(DATA_GRABBING); }
    public void setGrabbing(boolean g) { entityData.set(DATA_GRABBING, g); }

    public int getGrabTargetId() { return entityData.get(DATA_GRAB_TARGET); }
    public void setGrabTargetId(int id) { entityData.set(DATA_GRAB_TARGET, id); }

    public boolean isThrowing() { return entityData.get(DATA_THROWING); }
    public void setThrowing(boolean t) { entityData.set(DATA_THROWING, t); }

    public boolean isBlasting() { return entityData.get(DATA_BLASTING); }
    public void setBlasting(boolean b) { entityData.set(DATA_BLASTING, b); }

    public float getFormProgress() { return entityData.get(DATA_FORM_PROGRESS); }
    public void setFormProgress(float p) { entityData.set(DATA_FORM_PROGRESS, p); }

    public int getGrabCount() { return entityData.get(DATA_GRAB_COUNT); }
    public void setGrabCount(int c) { entityData.set(DATA_GRAB_COUNT, c); }

    public boolean isSlamming() { return entityData.get(DATA_SLAMMING); }
    public void setSlamming(boolean s) { entityData.set(DATA_SLAMMING, s); }

    public boolean isCollapsing() { return entityData.get(DATA_COLLAPSING); }
    public void setCollapsing(boolean c) { entityData.set(DATA_COLLAPSING, c); }


    public int getCaughtArrowCount() { return entityData.get(DATA_CAUGHT_ARROW_COUNT); }
    public void setCaughtArrowCount(int c) { entityData.set(DATA_CAUGHT_ARROW_COUNT, c); }

    // --- Tornado Ring Methods ---
    public float getRingProgress(int ring) {
        // Ring numbers are 1 to 4; any other number reads as 0.
        return switch (ring) {
            case 1 -> entityData.get(DATA_RING_1_PROGRESS);
            case 2 -> entityData.get(DATA_RING_2_PROGRESS);
            case 3 -> entityData.get(DATA_RING_3_PROGRESS);
            case 4 -> entityData.get(DATA_RING_4_PROGRESS);
            default -> 0f;
        };
    }

    /**
     * Writes to ring numbers outside 1 to 4 are dropped without effect.
     */
    public void setRingProgress(int ring, float progress) {
        switch (ring) {
            case 1 -> entityData.set(DATA_RING_1_PROGRESS, progress);
            case 2 -> entityData.set(DATA_RING_2_PROGRESS, progress);
            case 3 -> entityData.set(DATA_RING_3_PROGRESS, progress);
            case 4 -> entityData.set(DATA_RING_4_PROGRESS, progress);
        }
    }

    public boolean areAllRingsActive() { return entityData.get(DATA_ALL_RINGS_ACTIVE); }

    /**
     * Until setRingSourcePos is called this is the origin, since all three parts default to 0.
     */
    public BlockPos getRingSourcePos() {
        return new BlockPos(entityData.get(DATA_RING_SRC_X), entityData.get(DATA_RING_SRC_Y), entityData.get(DATA_RING_SRC_Z));
    }

    public void setRingSourcePos(BlockPos p) {
        entityData.set(DATA_RING_SRC_X, p.getX());
        entityData.set(DATA_RING_SRC_Y, p.getY());
        entityData.set(DATA_RING_SRC_Z, p.getZ());
    }

    public boolean isRingForming() { return entityData.get(DATA_RING_FORMING); }
    public void setRingForming(boolean f) { entityData.set(DATA_RING_FORMING, f); }

    public int getTornadoFeedState() { return entityData.get(DATA_TORNADO_FEED_STATE); }
    public void setTornadoFeedState(int s) { entityData.set(DATA_TORNADO_FEED_STATE, s); }

    /**
     * Only two feeds exist: index 1 selects the first, and every other index, including 0 or 3,
     * selects the second.
     */
    public float getFeedProgress(int idx) {
        return idx == 1 ? entityData.get(DATA_FEED_PROGRESS_1) : entityData.get(DATA_FEED_PROGRESS_2);
    }
    /**
     * Any index other than 1 writes the second feed.
     */
    public void setFeedProgress(int idx, float p) {
        if (idx == 1) entityData.set(DATA_FEED_PROGRESS_1, p);
        else entityData.set(DATA_FEED_PROGRESS_2, p);
    }

    /**
     * Until setTornadoPos is called this is the origin, since all three parts default to 0.
     */
    public BlockPos getTornadoPos() {
        return new BlockPos(entityData.get(DATA_TORNADO_X), entityData.get(DATA_TORNADO_Y), entityData.get(DATA_TORNADO_Z));
    }

    public void setTornadoPos(BlockPos p) {
        entityData.set(DATA_TORNADO_X, p.getX());
        entityData.set(DATA_TORNADO_Y, p.getY());
        entityData.set(DATA_TORNADO_Z, p.getZ());
    }

    public void setAllRingsActive(boolean a) { entityData.set(DATA_ALL_RINGS_ACTIVE, a); }

    // --- Ring removal (feeding animation) ---
    public float getRemovalProgress(int ring) {
        return switch (ring) {
            case 1 -> entityData.get(DATA_REMOVAL_1);
            case 2 -> entityData.get(DATA_REMOVAL_2);
            case 3 -> entityData.get(DATA_REMOVAL_3);
            case 4 -> entityData.get(DATA_REMOVAL_4);
            default -> 0f;
        };
    }
    public void setRemovalProgress(int ring, float p) {
        switch (ring) {
            case 1 -> entityData.set(DATA_REMOVAL_1, p);
            case 2 -> entityData.set(DATA_REMOVAL_2, p);
            case 3 -> entityData.set(DATA_REMOVAL_3, p);
            case 4 -> entityData.set(DATA_REMOVAL_4, p);
        }
    }
    /**
     * The 0.001 threshold counts tiny drain leftovers as finished; tick itself sets the drain to
     * exactly 0 when it completes.
     */
    public boolean isRingRemoving(int ring) { return getRemovalProgress(ring) > 0.001f; }

    /**
     * Unknown ring numbers give BlockPos.ZERO, the same value as a drain source that was never
     * set.
     */
    public BlockPos getDrainSourcePos(int ring) {
        return switch (ring) {
            case 1 -> new BlockPos(entityData.get(DATA_DRAIN_SRC_1X), entityData.get(DATA_DRAIN_SRC_1Y), entityData.get(DATA_DRAIN_SRC_1Z));
            case 2 -> new BlockPos(entityData.get(DATA_DRAIN_SRC_2X), entityData.get(DATA_DRAIN_SRC_2Y), entityData.get(DATA_DRAIN_SRC_2Z));
            case 3 -> new BlockPos(entityData.get(DATA_DRAIN_SRC_3X), entityData.get(DATA_DRAIN_SRC_3Y), entityData.get(DATA_DRAIN_SRC_3Z));
            case 4 -> new BlockPos(entityData.get(DATA_DRAIN_SRC_4X), entityData.get(DATA_DRAIN_SRC_4Y), entityData.get(DATA_DRAIN_SRC_4Z));
            default -> BlockPos.ZERO;
        };
    }
    public void setDrainSourcePos(int ring, BlockPos p) {
        switch (ring) {
            case 1 -> { entityData.set(DATA_DRAIN_SRC_1X, p.getX()); entityData.set(DATA_DRAIN_SRC_1Y, p.getY()); entityData.set(DATA_DRAIN_SRC_1Z, p.getZ()); }
            case 2 -> { entityData.set(DATA_DRAIN_SRC_2X, p.getX()); entityData.set(DATA_DRAIN_SRC_2Y, p.getY()); entityData.set(DATA_DRAIN_SRC_2Z, p.getZ()); }
            case 3 -> { entityData.set(DATA_DRAIN_SRC_3X, p.getX()); entityData.set(DATA_DRAIN_SRC_3Y, p.getY()); entityData.set(DATA_DRAIN_SRC_3Z, p.getZ()); }
            case 4 -> { entityData.set(DATA_DRAIN_SRC_4X, p.getX()); entityData.set(DATA_DRAIN_SRC_4Y, p.getY()); entityData.set(DATA_DRAIN_SRC_4Z, p.getZ()); }
        }
    }
    /**
     * Returns the lowest-numbered draining ring, or 0 when none is draining, so only one ring is
     * reported even when several drain at once.
     */
    public int getRingRemoving() {
        for (int r = 1; r <= 4; r++) {
            if (isRingRemoving(r)) return r;
        }
        return 0;
    }

    /**
     * Returns the index of the first empty ring that is not being removed (0 if none).
     */
    public int getNextRingToActivate() {
        // The test rp <= 0 also matches a ring in its negative warm-up, so such a ring can be
        // returned before it has restarted.
        for (int i = 1; i <= 4; i++) {
            float rp = getRingProgress(i);
            if ((rp <= 0f) && !isRingRemoving(i)) {
                return i;
            }
        }
        return 0;
    }

    public int getActiveRingCount() {
        int count = 0;
        // A ring counts from 0.9 up: with progress 1.0, 0.95, 0.85 and 0 the count is 2; tick
        // compares this count with 4 to drive the all-rings flag.
        for (int i = 1; i <= 4; i++) if (getRingProgress(i) >= 0.9f) count++;
        return count;
    }

    /**
     * Returns false for every damage source, so server-side damage never affects the sphere.
     */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }

    /**
     * Restores only the core sphere fields and the owner; ticksAlive and offlineTicks start again
     * from 0 on the new object.
     */
    protected void readAdditionalSaveData(ValueInput input) {
        // The saved value is a runtime entity id, so after a reload it may not match the owner;
        // getTargetPlayer then falls back to ownerUUID.
        setTargetPlayerId(input.getIntOr("TargetPlayer", -1));
        setSphereRadius(input.getFloatOr("SphereRadius", 2.0f));
        setActive(input.getBooleanOr("Active", true));
        setGrabbing(input.getBooleanOr("Grabbing", false));
        setGrabTargetId(input.getIntOr("GrabTarget", -1));
        setThrowing(input.getBooleanOr("Throwing", false));
        setBlasting(input.getBooleanOr("Blasting", false));
        float fp = input.getFloatOr("FormProgress", 0.0f);
        // An active sphere saved with form progress under 0.01, such as 0.005, loads fully formed
        // at 1.0 instead of growing in again; inactive spheres keep the saved value.
        if (input.getBooleanOr("Active", true) && fp < 0.01f) fp = 1.0f;
        setFormProgress(fp);
        setGrabCount(input.getIntOr("GrabCount", 0));
        setSlamming(input.getBooleanOr("Slamming", false));
        setCollapsing(input.getBooleanOr("Collapsing", false));

        setCaughtArrowCount(input.getIntOr("CaughtArrowCount", 0));
        // A missing key gives an empty string and leaves ownerUUID unchanged; a malformed string
        // makes UUID.fromString throw, and the owner becomes null.
        String uuidStr = input.getStringOr("OwnerUUID", "");
        if (!uuidStr.isEmpty()) {
            try { ownerUUID = UUID.fromString(uuidStr); } catch (Exception e) { ownerUUID = null; }
        }
    }

    /**
     * Writes the same keys readAdditionalSaveData reads, and the load defaults equal the starting
     * values, so a missing key loads as a fresh sphere's value.
     */
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putInt("TargetPlayer", getTargetPlayerId());
        output.putFloat("SphereRadius", getSphereRadius());
        output.putBoolean("Active", isActive());
        output.putBoolean("Grabbing", isGrabbing());
        output.putInt("GrabTarget", getGrabTargetId());
        output.putBoolean("Throwing", isThrowing());
        output.putBoolean("Blasting", isBlasting());
        output.putFloat("FormProgress", getFormProgress());
        output.putInt("GrabCount", getGrabCount());
        output.putBoolean("Slamming", isSlamming());
        output.putBoolean("Collapsing", isCollapsing());
        output.putInt("CaughtArrowCount", getCaughtArrowCount());
        // Written only when an owner is set; on load, its absence reads back as an empty string
        // and is skipped.
        if (ownerUUID != null) output.putString("OwnerUUID", ownerUUID.toString());
    }

}
