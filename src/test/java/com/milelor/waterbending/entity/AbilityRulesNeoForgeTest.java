/*
 * Sends each ability payload through the platform network service and ticks the game so the
 * NeoForge server handlers can act, then checks the entities, handler flags and blocks they leave
 * behind. Each test gets a new Game from the loader made once in start. The static placed-water
 * set is emptied before each test because it outlives any one world. Besides the payload round
 * trip, the tests check that nothing happens once the inventory is emptied, that the stream's
 * state methods act only from the states that allow them, and that clearPlacedWater removes
 * tracked bend water and water joined to it but nothing else.
 */
package com.milelor.waterbending.entity;

import com.milelor.waterbending.ModEntities;
import com.milelor.waterbending.init.ModBlocks;
import com.milelor.waterbending.network.WaterBallFirePayload;
import com.milelor.waterbending.network.WaterBallSplitPayload;
import com.milelor.waterbending.network.WaterBendPayload;
import com.milelor.waterbending.network.WaterBendReleasePayload;
import com.milelor.waterbending.network.WaterClearPayload;
import com.milelor.waterbending.network.WaterDualRecallPayload;
import com.milelor.waterbending.network.WaterHealPayload;
import com.milelor.waterbending.network.WaterHealStopPayload;
import com.milelor.waterbending.network.WaterPartPayload;
import com.milelor.waterbending.network.WaterSurfPayload;
import com.milelor.waterbending.network.WaterSurfStopPayload;
import com.milelor.waterbending.platform.Services;
import com.milelor.waterbending.util.WaterBlockUtils;

import host.Game;
import host.NeoForgeLauncher;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The abilities' payloads through NeoForge's networking into the server handlers, and the rules
 * they rest on: the stream's states, the scroll gate and the placed-water set.
 */
class AbilityRulesNeoForgeTest {

    /**
     * Target for the bend and heal payloads; the clear test expects vanilla water here afterwards,
     * so a new world must have water at this spot.
     */
    static final BlockPos POOL = new BlockPos(4, 63, 0);
    /**
     * Set once by start and shared by every test in the class; each test builds its own Game from
     * it.
     */
    static Game.Loader loader;
    Game game;

    @BeforeAll
    static void start() throws Exception {
        loader = NeoForgeLauncher.load("com.milelor.waterbending.neoforge.WaterBendingNeoForge");
    }

    @BeforeEach
    void newWorld() {
        // PLACED_WATER is static, so positions added by an earlier test would still be in the set
        // here; the clear test expects the set to be empty afterwards.
        WaterBlockUtils.PLACED_WATER.clear();
        game = new Game(loader);
    }

    /**
     * A payload has no effect until the game ticks, so the caller says how many ticks the handler
     * and whatever it started get before the next assertion.
     */
    void send(CustomPacketPayload payload, int ticks) {
        Services.NETWORK.sendToServer(payload);
        for (int i = 0; i < ticks; i++) game.tick();
    }

    <T extends net.minecraft.world.entity.Entity> List<T> all(Class<T> type) {
        // AABB(BlockPos.ZERO) spans 0 to 1 on each axis, and inflate(128) turns that into -128 to
        // 129, so entities beyond that box are not returned.
        return game.level.getEntitiesOfClass(type, new AABB(BlockPos.ZERO).inflate(128));
    }

    @Test
    void payloadsCarryBallFireRecallSplitHealSurfAndClear() {
        // 22 ticks of bending from the pool and then 27 after the release are what this test gives
        // the stream to grow and settle into a ready ball.
        send(new WaterBendPayload(POOL, false), 22);
        send(new WaterBendReleasePayload(), 27);
        assertEquals(WaterStreamEntity.STATE_BALL_READY, all(WaterStreamEntity.class).get(0).getState());
        // Zero pitch makes the player look level, so the projectile from the next bend payload
        // flies flat.
        game.player.setXRot(0);
        // With a ready ball, this second bend payload aims at the origin, and the assertion counts
        // exactly one projectile.
        send(new WaterBendPayload(BlockPos.ZERO, false), 3);
        assertEquals(1, all(WaterProjectileEntity.class).size());
        send(new WaterDualRecallPayload(2), 2);
        send(new WaterBallSplitPayload(0), 30);
        // After the recall and 30 ticks of the split, the left hand holds exactly one ball of size
        // 0.44 (within 1e-4).
        assertEquals(1, BallInventory.getLeftSizes(game.player.getUUID()).size(), "split into both hands");
        assertEquals(0.44f, BallInventory.getLeftSizes(game.player.getUUID()).get(0), 1e-4);
        // Firing from the right hand leaves its list empty.
        send(new WaterBallFirePayload(1, true), 1);
        assertTrue(BallInventory.getRightSizes(game.player.getUUID()).isEmpty());

        // Health starts at 10 so that any healing over the next 30 ticks shows up as a value above
        // 10.
        game.player.setHealth(10);
        send(new WaterHealPayload(POOL), 30);
        assertTrue(game.player.getHealth() > 10);
        send(new WaterHealStopPayload(), 1);
        assertFalse(WaterHealHandler.isHealing(game.player.getUUID()));

        // Moves the player next to the pool before surfing.
        game.player.setPos(6.5, 63, 0.5);
        send(new WaterSurfPayload(), 1);
        assertTrue(WaterSurfHandler.isSurfing(game.player.getUUID()));
        send(new WaterSurfStopPayload(), 1);
        assertFalse(WaterSurfHandler.isSurfing(game.player.getUUID()));
        // Stopping the surf must also give gravity back to the player.
        assertFalse(game.player.isNoGravity());

        BlockPos placed = new BlockPos(-3, 64, 0);
        // Flag 3 is the usual block update plus client notification, and the position is added to
        // PLACED_WATER by hand so the clear payload has a tracked block.
        game.level.setBlock(placed, ModBlocks.BEND_WATER_BLOCK.get().defaultBlockState(), 3);
        WaterBlockUtils.PLACED_WATER.add(placed);
        send(new WaterClearPayload(), 1);
        assertTrue(game.level.getBlockState(placed).isAir());
    }

    @Test
    void withoutTheScrollTheServerIgnoresTheAbilities() {
        // Every slot is emptied, which also takes the scroll away; the four ability payloads and
        // the clear that follow must then do nothing.
        for (int i = 0; i < game.player.getInventory().getContainerSize(); i++) game.player.getInventory().setItem(i, ItemStack.EMPTY);
        game.player.setPos(6.5, 63, 0.5);
        send(new WaterBendPayload(POOL, false), 2);
        send(new WaterHealPayload(POOL), 2);
        send(new WaterSurfPayload(), 2);
        send(new WaterPartPayload(), 2);
        BlockPos placed = new BlockPos(-3, 64, 0);
        game.level.setBlock(placed, ModBlocks.BEND_WATER_BLOCK.get().defaultBlockState(), 3);
        WaterBlockUtils.PLACED_WATER.add(placed);
        send(new WaterClearPayload(), 1);
        // Without the scroll the clear is ignored, so the tracked block is still there.
        assertFalse(game.level.getBlockState(placed).isAir());
        assertTrue(all(WaterStreamEntity.class).isEmpty());
        assertTrue(all(WaterHealEntity.class).isEmpty());
        assertFalse(WaterSurfHandler.isSurfing(game.player.getUUID()));
        assertFalse(WaterPartHandler.isParting(game.player.getUUID()));
    }

    @Test
    void theStreamChangesStateOnlyFromTheStatesThatAllowIt() {
        // The stream is built directly, without payloads, so its state methods can be called one
        // at a time.
        WaterStreamEntity s = new WaterStreamEntity(ModEntities.WATER_STREAM.get(), game.level);
        s.setTargetPlayerId(game.player.getId());
        game.level.addFreshEntity(s);
        // At growth 0.7 the three calls below leave the stream streaming, while 0.8 lets
        // startFormingBall go ahead, so the threshold for forming lies between the two.
        s.setGrowth(0.7f);
        s.startFormingBall();
        s.startCompressing();
        s.formRing();
        assertEquals(WaterStreamEntity.STATE_STREAMING, s.getState(), "a short stream forms nothing");
        s.setGrowth(0.8f);
        s.startFormingBall();
        assertEquals(WaterStreamEntity.STATE_FORMING_BALL, s.getState());

        // setState jumps straight to a ready ball without waiting for it to form.
        s.setState(WaterStreamEntity.STATE_BALL_READY);
        s.startCompressing();
        assertEquals(WaterStreamEntity.STATE_COMPRESSING, s.getState());
        s.stopCompressing();
        assertEquals(WaterStreamEntity.STATE_BALL_READY, s.getState(), "an early release keeps the ball");

        s.formRing();
        assertEquals(WaterStreamEntity.STATE_RING_FORMING, s.getState());
        s.dismissRing();
        assertEquals(WaterStreamEntity.STATE_RING_EXPANDING, s.getState());
        // In combat mode dismissRing leads to COMBAT_DISMISS instead of RING_EXPANDING, the state
        // the earlier dismissal reached.
        s.setState(WaterStreamEntity.STATE_RING);
        s.setRingCombatMode(true);
        s.dismissRing();
        assertEquals(WaterStreamEntity.STATE_RING_COMBAT_DISMISS, s.getState());

        // One tick after the player is discarded the stream must be gone.
        game.player.discard();
        game.tick();
        assertTrue(s.isRemoved(), "the stream ends with its player");
    }

    @Test
    void clearTakesThePlacedWaterAndWhatFlowsFromItOnly() {
        // placed is tracked water, joined touches it on the east, apart is five blocks south and
        // neither tracked nor connected, and rebuilt is tracked but turned into stone.
        BlockPos placed = new BlockPos(-3, 64, 0), joined = placed.east(), apart = new BlockPos(-3, 64, 5), rebuilt = new BlockPos(-6, 64, 0);
        for (BlockPos pos : List.of(placed, joined, apart))
            game.level.setBlock(pos, ModBlocks.BEND_TRAIL_WATER_BLOCK.get().defaultBlockState(), 3);
        game.level.setBlock(rebuilt, Blocks.STONE.defaultBlockState(), 3);
        // rebuilt is in the set but now holds stone, so the clear must check the block before it
        // removes anything.
        WaterBlockUtils.PLACED_WATER.addAll(List.of(placed, rebuilt));
        WaterBlockUtils.clearPlacedWater(game.level);
        assertTrue(game.level.getBlockState(placed).isAir());
        assertTrue(game.level.getBlockState(joined).isAir(), "connected bend water goes too");
        assertEquals(ModBlocks.BEND_TRAIL_WATER_BLOCK.get(), game.level.getBlockState(apart).getBlock());
        assertEquals(Blocks.STONE, game.level.getBlockState(rebuilt).getBlock());
        assertEquals(Blocks.WATER, game.level.getBlockState(POOL).getBlock());
        // The clear also empties the tracked set.
        assertTrue(WaterBlockUtils.PLACED_WATER.isEmpty());
    }
}
