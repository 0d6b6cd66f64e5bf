/*
 * Runs water healing sessions, one per player UUID. startHealing checks the source, ends any
 * earlier session, spawns a WaterHealEntity at the source block and records the session;
 * stopHealing removes it and only deactivates the entity so it recedes. Each onServerTick call
 * walks every session and ends it, discarding the entity at once, when the player is removed, dead
 * or a spectator, carries no waterbending scroll, or, unless inside a water sphere, is over 16
 * blocks from the source or the source is no longer water. Remaining sessions heal the player on a
 * tick interval and play an ambient sound.
 */
package com.milelor.waterbending.entity;

import com.mojang.logging.LogUtils;
import com.milelor.waterbending.ModEntities;
import com.milelor.waterbending.ModItems;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluids;

import org.slf4j.Logger;

/**
 * Server-side handler for Water Heal — healing players via water/water sphere.
 */
public class WaterHealHandler {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Keyed by player UUID, so a player has at most one session; entries are added in startHealing
     * and removed by stopHealing or onServerTick.
     */
    private static final Map<UUID, HealState> HEALERS = new HashMap<>();
    private static final float HEAL_AMOUNT = 0.5f;
    private static final int HEAL_INTERVAL = 10;
    private static final int SOUND_INTERVAL = 20;
    private static final double MAX_DISTANCE_SQ = 256.0;

    public static void startHealing(ServerPlayer player, BlockPos pos) {
        Level level = player.level();
        // Inside a water sphere the given position is not checked for water or distance.
        boolean inSphere = WaterSphereHandler.isInSphere(player.getUUID());
        if (!inSphere) {
            if (!level.getFluidState(pos).is(Fluids.WATER) && !level.getFluidState(pos).is(Fluids.FLOWING_WATER)) return;
            // A squared distance to the block centre above 1e6 (1000 blocks) rejects the request.
            if (player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) > 1e6) return;
        }
        // Ends an existing session first so its entity is set inactive and recedes instead of
        // staying active beside the new one.
        stopHealing(player);

        WaterHealEntity entity = new WaterHealEntity(ModEntities.WATER_HEAL.get(), level);
        entity.setPos(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
        entity.setSourcePos(pos);
        entity.setTargetPlayerId(player.getId());
        level.addFreshEntity(entity);
        HEALERS.put(player.getUUID(), new HealState(player, pos, entity));
        // A null player argument plays the sound for everyone nearby, the healer included.
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.CONDUIT_ACTIVATE, SoundSource.PLAYERS, 0.6f, 1.4f);
        LOGGER.debug("[WATERHEAL] {} started healing from {}", player.getName().getString(), pos);
    }

    public static void stopHealing(ServerPlayer player) {
        HealState state = HEALERS.remove(player.getUUID());
        if (state != null) {
            // Only deactivates: the entity shrinks its progress and discards itself, unlike the
            // onServerTick exits, which discard immediately.
            if (state.entity != null && !state.entity.isRemoved()) state.entity.setActive(false);
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.CONDUIT_DEACTIVATE, SoundSource.PLAYERS, 0.4f, 1.2f);
        }
    }

    public static boolean isHealing(UUID uuid) { return HEALERS.containsKey(uuid); }

    public static void onServerTick(MinecraftServer server) {
        // An explicit iterator lets sessions be removed with it.remove() during the loop.
        Iterator<Map.Entry<UUID, HealState>> it = HEALERS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, HealState> entry = it.next();
            HealState state = entry.getValue();
            ServerPlayer player = state.player;
            if (player.isRemoved() || !player.isAlive() || player.isSpectator()) {
                if (state.entity != null && !state.entity.isRemoved()) { state.entity.setActive(false); state.entity.discard(); }
                it.remove(); continue;
            }
            boolean hasScroll = false;
            // Scans every slot of the player's inventory container for the scroll item.
            for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                if (player.getInventory().getItem(i).is(ModItems.WATERBENDING_SCROLL.get())) { hasScroll = true; break; }
            }
            if (!hasScroll) {
                if (state.entity != null && !state.entity.isRemoved()) { state.entity.setActive(false); state.entity.discard(); }
                it.remove(); continue;
            }
            boolean inSphere = WaterSphereHandler.isInSphere(player.getUUID());
            // 256 is 16 squared, so beyond 16 blocks from the source block's centre the session
            // ends.
            if (!inSphere && player.distanceToSqr(state.sourcePos.getX() + 0.5, state.sourcePos.getY() + 0.5,
                    state.sourcePos.getZ() + 0.5) > MAX_DISTANCE_SQ) {
                if (state.entity != null && !state.entity.isRemoved()) { state.entity.setActive(false); state.entity.discard(); }
                it.remove(); continue;
            }
            if (!inSphere && !player.level().getFluidState(state.sourcePos).is(Fluids.WATER)
                    && !player.level().getFluidState(state.sourcePos).is(Fluids.FLOWING_WATER)) {
                if (state.entity != null && !state.entity.isRemoved()) { state.entity.setActive(false); state.entity.discard(); }
                it.remove(); continue;
            }
            // Counts calls since the session started; heal and sound timing are multiples of it.
            state.tickCount++;
            // Once the effect has fully formed, healing is faster and stronger
            boolean torusComplete = state.entity != null && state.entity.getHealProgress() >= 1.0f;
            // Over 20 calls before the effect is formed, heals land at counts 10 and 20 for 1
            // health in total; once formed, at 5, 10, 15 and 20 for 4 health.
            int healInterval = torusComplete ? 5 : HEAL_INTERVAL;
            float healAmount = torusComplete ? 1.0f : HEAL_AMOUNT;
            if (state.tickCount % Math.max(1, healInterval) == 0) {
                // Healing is skipped at full health while the counter keeps running.
                if (player.getHealth() < player.getMaxHealth()) player.heal(healAmount);
            }
            if (state.tickCount % SOUND_INTERVAL == 0) {
                player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                        SoundEvents.CONDUIT_AMBIENT, SoundSource.PLAYERS, 0.3f, 1.5f);
            }
        }
    }

    private static class HealState {
        /**
         * Holds the player object itself, so the removed and alive checks in onServerTick test
         * this exact instance.
         */
        final ServerPlayer player; final BlockPos sourcePos; final WaterHealEntity entity; int tickCount = 0;
        HealState(ServerPlayer player, BlockPos sourcePos, WaterHealEntity entity) {
            this.player = player; this.sourcePos = sourcePos; this.entity = entity;
        }
    }
}
