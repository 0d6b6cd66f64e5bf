package com.milelor.waterbending.entity;

import com.milelor.waterbending.network.BallInventorySyncPayload;
import com.milelor.waterbending.platform.Services;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/**
 * Shared server-side inventory of balls held in each hand, synced to the owning client.
 */
public class BallInventory {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    /**
     * Keyed by player UUID in a plain HashMap. Entries stay until clear() is called, and nothing
     * here guards against access from more than one thread.
     */
    private static final Map<UUID, HandState> INVENTORY = new HashMap<>();

    public static HandState getOrCreate(UUID uuid) {
        return INVENTORY.computeIfAbsent(uuid, k -> new HandState());
    }

    public static void clear(UUID uuid) {
        INVENTORY.remove(uuid);
    }

    /** Returns true if the specified hand (LEFT/RIGHT) has balls ready to fire. */
    public static boolean hasBalls(UUID uuid, int hand) {
        HandState s = INVENTORY.get(uuid);
        if (s == null) return false;
        // Any hand value other than LEFT is treated as RIGHT.
        return hand == LEFT ? !s.leftBalls.isEmpty() : !s.rightBalls.isEmpty();
    }

    /** Returns true if either hand has any balls. */
    public static boolean hasAnyBalls(UUID uuid) {
        return hasBalls(uuid, LEFT) || hasBalls(uuid, RIGHT);
    }

    /** Adds a ball of the given size to a hand and sets the damage for that player. */
    public static void equipBall(ServerPlayer player, int hand, float size, float damage) {
        HandState s = getOrCreate(player.getUUID());
        (hand == LEFT ? s.leftBalls : s.rightBalls).add(size);
        // Damage is one value per player, shared by both hands. The most recent equip overwrites
        // it, whichever hand it went to.
        s.damage = damage;
        syncToClient(player);
    }

    /** Removes and returns the size of one ball from the given hand, or 0 if none. */
    public static float fireOne(ServerPlayer player, int hand) {
        HandState s = INVENTORY.get(player.getUUID());
        if (s == null) return 0f;
        List<Float> balls = hand == LEFT ? s.leftBalls : s.rightBalls;
        if (balls.isEmpty()) return 0f;
        // Balls leave the hand last-in first-out, so the oldest ball at index 0 stays until it is
        // the last one left.
        float size = balls.remove(balls.size() - 1);
        syncToClient(player);
        return size;
    }

    /** Removes and returns ALL balls in a hand. */
    public static List<Float> fireAll(ServerPlayer player, int hand) {
        HandState s = INVENTORY.get(player.getUUID());
        if (s == null) return Collections.emptyList();
        List<Float> balls = hand == LEFT ? s.leftBalls : s.rightBalls;
        // The list is copied before clearing, so the caller's result survives clear().
        List<Float> result = new ArrayList<>(balls);
        balls.clear();
        syncToClient(player);
        return result;
    }

    /** Splits each ball in the given hand into 2 smaller balls (80% size each). */
    public static void splitInHand(ServerPlayer player, int hand) {
        HandState s = INVENTORY.get(player.getUUID());
        if (s == null) return;
        List<Float> balls = hand == LEFT ? s.leftBalls : s.rightBalls;
        List<Float> newBalls = new ArrayList<>();
        for (float size : balls) {
            // Every ball becomes two at 80% size, so the total grows 1.6x. Example: [1.0, 0.5]
            // becomes [0.8, 0.8, 0.4, 0.4]. An empty hand stays empty but is still synced.
            float newSize = size * 0.8f;
            newBalls.add(newSize);
            newBalls.add(newSize);
        }
        balls.clear();
        balls.addAll(newBalls);
        syncToClient(player);
    }

    /** Returns the damage amount set by the last equipped ball. */
    public static float getDamage(UUID uuid) {
        HandState s = INVENTORY.get(uuid);
        // 15 matches the HandState default, so a player without an entry reads the same damage as
        // a freshly created one.
        return s != null ? s.damage : 15f;
    }

    /** Returns unmodifiable view of left-hand ball sizes. */
    public static List<Float> getLeftSizes(UUID uuid) {
        HandState s = INVENTORY.get(uuid);
        // The view is backed by the live list, so it reflects later equips and fires. Callers
        // cannot modify it.
        return s != null ? Collections.unmodifiableList(s.leftBalls) : Collections.emptyList();
    }

    /** Returns unmodifiable view of right-hand ball sizes. */
    public static List<Float> getRightSizes(UUID uuid) {
        HandState s = INVENTORY.get(uuid);
        return s != null ? Collections.unmodifiableList(s.rightBalls) : Collections.emptyList();
    }

    private static void syncToClient(ServerPlayer player) {
        HandState s = INVENTORY.get(player.getUUID());
        if (s == null) return;
        // Only the counts and the size at index 0 reach the client. Other sizes in a hand are not
        // sent.
        Services.NETWORK.sendToPlayer(player, new BallInventorySyncPayload(
                s.leftBalls.size(), s.rightBalls.size(),
                s.leftBalls.isEmpty() ? 0f : s.leftBalls.get(0),
                s.rightBalls.isEmpty() ? 0f : s.rightBalls.get(0),
                s.damage));
    }

    public static class HandState {
        public final List<Float> leftBalls = new ArrayList<>();
        public final List<Float> rightBalls = new ArrayList<>();
        public float damage = 15f;
    }
}
