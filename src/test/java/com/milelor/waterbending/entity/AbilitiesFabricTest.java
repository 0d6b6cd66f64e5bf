/*
 * Plays the water abilities through the real client window: java.awt.Robot presses keys and mouse
 * buttons, and the game is stepped tick by tick, with assertions on entities, blocks and health.
 * Before each test, the static PLACED_WATER set is cleared and a fresh Game is made. The scroll is
 * moved out of the hand, and the client is started. ticks() waits for the Robot's events before
 * every tick, so a press is in place when the tick reads input. After each test, every button and
 * every key in KEYS is released so nothing stays held into the next test. Helpers build on one
 * another: ballReady forms a held ball, and ballInRightHand fires it and calls it back into the
 * hand.
 */
package com.milelor.waterbending.entity;

import com.milelor.waterbending.ModEntities;
import com.milelor.waterbending.client.ClientBallInventory;
import com.milelor.waterbending.entity.phase.CompressPhase;
import com.milelor.waterbending.init.ModBlocks;
import com.milelor.waterbending.util.WaterBlockUtils;

import host.FabricLauncher;
import host.Game;

import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The stream, ball, ring, heal, surf and parting abilities played through the real window on
 * Fabric: keys and buttons pressed with java.awt.Robot, the mod's inputs, Fabric's networking, the
 * server handlers and the entities.
 */
class AbilitiesFabricTest {

    /**
     * Robot button masks for right, left and middle.
     */
    static final int RMB = InputEvent.BUTTON3_DOWN_MASK, LMB = InputEvent.BUTTON1_DOWN_MASK, MMB = InputEvent.BUTTON2_DOWN_MASK;
    /**
     * Every key any test presses; letGo releases all of them even when a test stops while holding
     * one.
     */
    static final int[] KEYS = {KeyEvent.VK_SHIFT, KeyEvent.VK_CONTROL, KeyEvent.VK_ALT, KeyEvent.VK_C, KeyEvent.VK_G, KeyEvent.VK_R};
    /**
     * Loaded once in start() and shared by each test's Game.
     */
    static Game.Loader loader;
    /**
     * One Robot per test instance; the constructor throws when the platform gives no low-level
     * input.
     */
    final Robot robot;
    Game game;

    AbilitiesFabricTest() throws Exception {
        robot = new Robot();
    }

    @BeforeAll
    static void start() throws Exception {
        loader = FabricLauncher.load();
    }

    @BeforeEach
    void newWorld() {
        // PLACED_WATER is static and outlives a test, so it is cleared before the new world so
        // that checks see only this test's water.
        WaterBlockUtils.PLACED_WATER.clear();
        game = new Game(loader);
        // The scroll stays in the inventory but leaves the hand: a right-click with it held opens
        // the ability guide, which pauses every ability input.
        var inventory = game.player.getInventory();
        // The selected item is copied into slot 8 before the selected slot is emptied; the other
        // order would lose the scroll.
        inventory.setItem(8, inventory.getSelectedItem());
        inventory.setItem(inventory.getSelectedSlot(), ItemStack.EMPTY);
        game.startClient(true);
        // Screen coordinates; the pointer starts at the same place in every test.
        robot.mouseMove(200, 200);
        // A few ticks before the first input.
        ticks(3);
    }

    @AfterEach
    void letGo() {
        // Releasing a button or key that is not held is harmless, so all are released
        // unconditionally.
        for (int b : new int[]{RMB, LMB, MMB}) robot.mouseRelease(b);
        for (int k : KEYS) robot.keyRelease(k);
        ticks(2);
    }

    void ticks(int n) {
        for (int i = 0; i < n; i++) {
            // waitForIdle returns once pending input events are processed, so a press or release
            // lands before the tick.
            robot.waitForIdle();
            game.tick();
        }
    }

    /**
     * Held for holdTicks ticks, then one more tick so the release is seen.
     */
    void click(int button, int holdTicks) {
        robot.mousePress(button);
        ticks(holdTicks);
        robot.mouseRelease(button);
        ticks(1);
    }

    /** Holds the keys with both buttons for the ticks, then lets go of all of them. */
    void holdBothButtons(int ticks, int... keys) {
        // Keys go down before the buttons and come up after them, so the buttons are read with the
        // keys held throughout.
        for (int key : keys) robot.keyPress(key);
        robot.mousePress(LMB);
        robot.mousePress(RMB);
        ticks(ticks);
        robot.mouseRelease(RMB);
        robot.mouseRelease(LMB);
        for (int key : keys) robot.keyRelease(key);
    }

    /**
     * The key is held for 2 ticks, then one tick lets the release be seen.
     */
    void tap(int key) {
        robot.keyPress(key);
        ticks(2);
        robot.keyRelease(key);
        ticks(1);
    }

    <T extends net.minecraft.world.entity.Entity> List<T> all(Class<T> type) {
        // Searches a box around the origin that reaches 128 blocks out on every axis, which covers
        // the pool and every mob the tests spawn.
        return game.level.getEntitiesOfClass(type, new AABB(BlockPos.ZERO).inflate(128));
    }

    WaterStreamEntity stream() {
        List<WaterStreamEntity> streams = all(WaterStreamEntity.class);
        // Fails on zero streams and on more than one.
        assertEquals(1, streams.size(), "one stream");
        return streams.get(0);
    }

    Zombie zombie(double x, double y, double z) {
        // The zombie is given its position before it is added to the level.
        Zombie zombie = EntityType.ZOMBIE.create(game.level);
        zombie.setPos(x, y, z);
        game.level.addFreshEntity(zombie);
        return zombie;
    }

    /** RMB on the pool until the stream is full, release: the ball forms and is held (state 2). */
    WaterStreamEntity ballReady() {
        // Holding RMB for 22 ticks fills the stream; 27 more ticks let the ball form.
        click(RMB, 22);
        ticks(27);
        WaterStreamEntity ball = stream();
        assertEquals(WaterStreamEntity.STATE_BALL_READY, ball.getState());
        return ball;
    }

    /** A ball fired level and called back with Alt lands in the right hand. */
    void ballInRightHand() {
        ballReady();
        // Looks level before firing; Alt recalls the ball, and after 30 ticks the right hand holds
        // one.
        game.player.setXRot(0);
        click(RMB, 2);
        tap(KeyEvent.VK_ALT);
        ticks(30);
        assertEquals(1, ClientBallInventory.rightCount);
    }

    @Test
    void rmbOnWaterPullsAStreamThatFormsABallOrDissipates() {
        // After 10 ticks the stream comes from the pool block at (4, 63, 0), with growth between 0
        // and 0.8; releasing then lets it dissipate within 20 ticks.
        robot.mousePress(RMB);
        ticks(10);
        WaterStreamEntity stream = stream();
        assertEquals(new BlockPos(4, 63, 0), stream.getSourcePos());
        assertTrue(stream.getGrowth() > 0 && stream.getGrowth() < 0.8f);
        robot.mouseRelease(RMB);
        ticks(20);
        assertTrue(stream.isRemoved(), "a short pull dissipates");

        // A full pull, as in ballReady, forms a ball larger than 0.5.
        assertTrue(ballReady().getBallSize() > 0.5f);
    }

    @Test
    void shiftRmbHoldGrowsABigBallWithFeederStreams() {
        // Shift held with RMB for 150 ticks keeps growing the ball past 1.5 with more than one
        // feeder; releasing both returns to a held ball whose feeders recede.
        robot.keyPress(KeyEvent.VK_SHIFT);
        robot.mousePress(RMB);
        ticks(150);
        WaterStreamEntity ball = stream();
        assertEquals(WaterStreamEntity.STATE_CONTINUOUS_GROW, ball.getState());
        assertTrue(ball.getBallSize() > 1.5f, "size " + ball.getBallSize());
        assertTrue(ball.getFeederStreamCount() > 1);
        robot.mouseRelease(RMB);
        robot.keyRelease(KeyEvent.VK_SHIFT);
        ticks(3);
        assertEquals(WaterStreamEntity.STATE_BALL_READY, ball.getState());
        assertTrue(ball.isFeederReceding());
    }

    @Test
    void aBigBallFiredWithRmbHitsTheZombieAndLeavesPlacedWater() {
        Zombie zombie = zombie(3.5, 64, 0.5);
        robot.keyPress(KeyEvent.VK_SHIFT);
        robot.mousePress(RMB);
        ticks(150);
        robot.mouseRelease(RMB);
        robot.keyRelease(KeyEvent.VK_SHIFT);
        ticks(3);
        assertEquals(WaterStreamEntity.STATE_BALL_READY, stream().getState());
        // Firing replaces the stream with exactly one projectile.
        click(RMB, 2);
        assertEquals(1, all(WaterProjectileEntity.class).size(), "fired");
        assertTrue(all(WaterStreamEntity.class).isEmpty());
        ticks(20);
        // A zombie spawns with 20 health, so any lower value means it was hit.
        assertTrue(zombie.getHealth() < 20, "the zombie is hit");
        assertTrue(all(WaterProjectileEntity.class).isEmpty(), "the ball burst");
        assertFalse(WaterBlockUtils.PLACED_WATER.isEmpty(), "the crater holds placed water");
        // Every recorded position must hold the trail water block, not plain water.
        for (BlockPos pos : WaterBlockUtils.PLACED_WATER)
            assertEquals(ModBlocks.BEND_TRAIL_WATER_BLOCK.get(), game.level.getBlockState(pos).getBlock());
    }

    @Test
    void holdingTheButtonsFiresHandBallsAndShiftFiresAll() {
        ballInRightHand();
        // Alt splits the hand balls in two, twice: four balls.
        tap(KeyEvent.VK_ALT);
        tap(KeyEvent.VK_ALT);
        assertEquals(4, ClientBallInventory.rightCount);
        // Six ticks of held RMB fire two balls, leaving 2 in the hand and 2 projectiles.
        robot.mousePress(RMB);
        ticks(6);
        robot.mouseRelease(RMB);
        ticks(1);
        assertEquals(2, ClientBallInventory.rightCount, "one ball every few ticks");
        assertEquals(2, all(WaterProjectileEntity.class).size());
        // Shift with a click fires the remaining 2 at once: 0 in the hand and 4 projectiles.
        robot.keyPress(KeyEvent.VK_SHIFT);
        click(RMB, 2);
        assertEquals(0, ClientBallInventory.rightCount, "shift fires all");
        assertEquals(4, all(WaterProjectileEntity.class).size());
    }

    @Test
    void altRecallsTheFiredBallAndCtrlSplitsItIntoBothHands() {
        ballReady();
        game.player.setXRot(0);
        click(RMB, 2);
        ticks(2);
        WaterProjectileEntity ball = all(WaterProjectileEntity.class).get(0);
        tap(KeyEvent.VK_ALT);
        assertTrue(ball.isReturning());
        // Ctrl splits the returning ball into two returning halves; after 30 ticks, each hand
        // holds one.
        tap(KeyEvent.VK_CONTROL);
        List<WaterProjectileEntity> halves = all(WaterProjectileEntity.class);
        assertEquals(2, halves.size(), "split in two");
        assertTrue(halves.stream().allMatch(WaterProjectileEntity::isReturning));
        ticks(30);
        assertEquals(1, ClientBallInventory.leftCount);
        assertEquals(1, ClientBallInventory.rightCount);
    }

    @Test
    void shiftCtrlClickFiresABallThatTurnsToTheZombie() {
        ballInRightHand();
        // Ahead but off the look line, which a straight ball misses.
        Zombie zombie = zombie(14.5, 64, 5.5);
        robot.keyPress(KeyEvent.VK_SHIFT);
        robot.keyPress(KeyEvent.VK_CONTROL);
        click(RMB, 2);
        robot.keyRelease(KeyEvent.VK_CONTROL);
        robot.keyRelease(KeyEvent.VK_SHIFT);
        // The projectile is homing right after the click, before it moves.
        WaterProjectileEntity ball = all(WaterProjectileEntity.class).get(0);
        assertTrue(ball.isHoming());
        ticks(30);
        assertTrue(zombie.getHealth() < 20, "the homing ball reached the zombie");
    }

    @Test
    void holdingCCompressesAndRmbFiresABeamThatStopsAtTheFirstBlock() {
        WaterStreamEntity ball = ballReady();
        robot.keyPress(KeyEvent.VK_C);
        // C is held for 205 ticks to compress the held ball.
        ticks(205);
        robot.keyRelease(KeyEvent.VK_C);
        ticks(2);
        assertTrue(ball.isCompressed());
        // A zombie in the beam's line, one behind a wall.
        game.player.setXRot(0);
        // With bedrock at (6, 65, 0) between them, the first zombie at x 3.5 is hit or killed, and
        // the one at x 9.5 keeps 20 health.
        Zombie inLine = zombie(3.5, 64.5, 0.1);
        game.level.setBlock(new BlockPos(6, 65, 0), Blocks.BEDROCK.defaultBlockState(), 3);
        Zombie behindWall = zombie(9.5, 64.5, 0.1);
        robot.mousePress(RMB);
        ticks(3);
        assertEquals(WaterStreamEntity.STATE_COMPRESSED_FIRING, ball.getState());
        assertTrue(inLine.getHealth() < 20 || inLine.isRemoved(), "the beam hits the zombie in line");
        assertEquals(20, behindWall.getHealth(), "the wall stops the beam");
        robot.mouseRelease(RMB);
        ticks(2);
        assertEquals(WaterStreamEntity.STATE_BALL_READY, ball.getState());
    }

    @Test
    void middleClickFormsTheRingCtrlSetsCombatAndDismissingSendsTheShockwave() {
        WaterStreamEntity ring = ballReady();
        // A middle click and 27 ticks turn the held ball into the ring.
        click(MMB, 1);
        ticks(27);
        assertEquals(WaterStreamEntity.STATE_RING, ring.getState());
        // The ring refills from the pool when worn.
        ring.setRingThickness(0.5f);
        ticks(50);
        assertTrue(ring.getRingThickness() > 0.9f, "refilled to " + ring.getRingThickness());
        // Ctrl sets combat mode. The zombie at x -3.5 is on the other side; a middle click then
        // dismisses the ring with a shockwave.
        tap(KeyEvent.VK_CONTROL);
        assertTrue(ring.isRingCombatMode());
        Zombie zombie = zombie(-3.5, 64, 0.5);
        click(MMB, 1);
        assertEquals(WaterStreamEntity.STATE_RING_COMBAT_DISMISS, ring.getState());
        ticks(20);
        assertTrue(zombie.getHealth() < 20, "the shockwave hits the zombie");
    }

    @Test
    void gTogglesHealingThatRaisesHealth() {
        // G spawns one heal entity; after 40 ticks health exceeds 10. After G again, health stays
        // within 0.6 of that, and 30 ticks later the entity is gone.
        game.player.setHealth(10);
        tap(KeyEvent.VK_G);
        assertEquals(1, all(WaterHealEntity.class).size());
        ticks(40);
        float healed = game.player.getHealth();
        assertTrue(healed > 10, "health " + healed);
        tap(KeyEvent.VK_G);
        ticks(20);
        assertEquals(healed, game.player.getHealth(), 0.6f);
        ticks(30);
        assertTrue(all(WaterHealEntity.class).isEmpty(), "the tentacles recede");
    }

    @Test
    void rTogglesSurfingThatMovesFastAndLeavesShortTrailWater() {
        // On the pool, looking a little up so the surf clears its bank.
        game.player.setPos(6.5, 64, 0.5);
        // Pitch -30 looks up so the surf clears the pool's bank.
        game.player.setXRot(-30);
        ticks(1);
        tap(KeyEvent.VK_R);
        assertTrue(WaterSurfHandler.isSurfing(game.player.getUUID()));
        double x = game.player.getX();
        ticks(5);
        // Five ticks at 0.64 a tick is 3.2 blocks along x, within 0.05.
        assertEquals(x + 5 * 0.64, game.player.getX(), 0.05, "fast along the look");
        // The trail is checked 1.5 blocks behind the player on x, at z 0.5.
        BlockPos trail = BlockPos.containing(game.player.getX() - 1.5, game.player.getY(), 0.5);
        assertEquals(ModBlocks.BEND_TRAIL_WATER_BLOCK.get(), game.level.getBlockState(trail).getBlock());
        ticks(25);
        assertTrue(game.level.getBlockState(trail).isAir(), "trail water goes after a second");
        tap(KeyEvent.VK_R);
        assertFalse(WaterSurfHandler.isSurfing(game.player.getUUID()));
    }

    @Test
    void shiftBothButtonsHeldPartsThePoolAndItRefillsWhenItEnds() {
        // Holding both buttons with Shift for 45 ticks starts parting; 80 ticks later (6, 62, 0)
        // is air. Holding them again for 45 ticks stops it, and the water returns.
        game.player.setPos(3.5, 64, 0.5);
        game.player.setXRot(0);
        holdBothButtons(45, KeyEvent.VK_SHIFT);
        assertTrue(WaterPartHandler.isParting(game.player.getUUID()));
        ticks(80);
        BlockPos inPool = new BlockPos(6, 62, 0);
        assertTrue(game.level.getBlockState(inPool).isAir(), "parted: " + game.level.getBlockState(inPool));
        holdBothButtons(45, KeyEvent.VK_SHIFT);
        ticks(5);
        assertFalse(WaterPartHandler.isParting(game.player.getUUID()));
        assertEquals(Blocks.WATER, game.level.getBlockState(inPool).getBlock(), "the water came back");
    }

    @Test
    void ctrlShiftBothButtonsHeldPartsThePoolEvenly() {
        game.player.setPos(3.5, 64, 0.5);
        game.player.setXRot(0);
        // Ctrl with Shift uses the even parting handler; the checked block must only be something
        // other than water.
        holdBothButtons(45, KeyEvent.VK_CONTROL, KeyEvent.VK_SHIFT);
        assertTrue(WaterPartEvenHandler.isParting(game.player.getUUID()));
        ticks(80);
        BlockPos inPool = new BlockPos(6, 62, 0);
        assertFalse(game.level.getBlockState(inPool).is(Blocks.WATER), "parted: " + game.level.getBlockState(inPool));
    }

    @Test
    void ctrlBothButtonsClearsOnlyThePlacedWater() {
        // Only placed is recorded in PLACED_WATER. unplaced is bend water that was set without
        // recording, and it must survive.
        BlockPos placed = new BlockPos(-3, 64, 0), unplaced = new BlockPos(-3, 64, 5);
        game.level.setBlock(placed, ModBlocks.BEND_TRAIL_WATER_BLOCK.get().defaultBlockState(), 3);
        WaterBlockUtils.PLACED_WATER.add(placed);
        game.level.setBlock(unplaced, ModBlocks.BEND_WATER_BLOCK.get().defaultBlockState(), 3);
        robot.keyPress(KeyEvent.VK_CONTROL);
        // The buttons stay held to the test's end; letGo releases them.
        robot.mousePress(LMB);
        robot.mousePress(RMB);
        ticks(3);
        assertTrue(game.level.getBlockState(placed).isAir());
        assertEquals(ModBlocks.BEND_WATER_BLOCK.get(), game.level.getBlockState(unplaced).getBlock());
        // The pool block the streams draw from stays water, and no stream forms.
        assertEquals(Blocks.WATER, game.level.getBlockState(new BlockPos(4, 63, 0)).getBlock());
        assertTrue(all(WaterStreamEntity.class).isEmpty(), "no bend on the same buttons");
    }

    @Test
    void harmlessMistakesDoNothing() {
        // No ball ready: the buttons and C do nothing but bend as usual.
        tap(KeyEvent.VK_C);
        // With no ball ready, LMB held for 6 ticks fires nothing.
        robot.mousePress(LMB);
        ticks(6);
        robot.mouseRelease(LMB);
        ticks(1);
        assertTrue(all(WaterProjectileEntity.class).isEmpty());
        // No water in sight: G and RMB looking at the sky.
        game.player.setXRot(-60);
        ticks(1);
        tap(KeyEvent.VK_G);
        click(RMB, 5);
        assertTrue(all(WaterHealEntity.class).isEmpty());
        assertTrue(all(WaterStreamEntity.class).isEmpty());
        // No scroll: R in the pool does not surf.
        for (int i = 0; i < game.player.getInventory().getContainerSize(); i++) game.player.getInventory().setItem(i, ItemStack.EMPTY);
        // After every slot is emptied, the player stands in the pool at y 63 without the scroll,
        // so R does not start surfing.
        game.player.setPos(6.5, 63, 0.5);
        ticks(1);
        tap(KeyEvent.VK_R);
        assertFalse(WaterSurfHandler.isSurfing(game.player.getUUID()));
    }

    @Test
    void surfingThroughThePoolLeavesItsWaterInPlace() {
        // Starts inside the pool at y 63 and surfs for 30 ticks; afterwards, every block from
        // POOL_MIN to POOL_MAX must still be plain water.
        game.player.setPos(4.5, 63, 0.5);
        game.player.setXRot(0);
        ticks(1);
        tap(KeyEvent.VK_R);
        assertTrue(WaterSurfHandler.isSurfing(game.player.getUUID()));
        ticks(30);
        tap(KeyEvent.VK_R);
        for (int x = Game.POOL_MIN.getX(); x <= Game.POOL_MAX.getX(); x++)
            for (int y = Game.POOL_MIN.getY(); y <= Game.POOL_MAX.getY(); y++)
                for (int z = Game.POOL_MIN.getZ(); z <= Game.POOL_MAX.getZ(); z++)
                    assertEquals(Blocks.WATER, game.level.getBlockState(new BlockPos(x, y, z)).getBlock(), "pool water at " + x + " " + y + " " + z);
    }

    @Test
    void theCompressedBeamPushesAMobOnlyOncePerTick() {
        ballReady();
        robot.keyPress(KeyEvent.VK_C);
        ticks(205);
        robot.keyRelease(KeyEvent.VK_C);
        ticks(2);
        game.player.setXRot(0);
        Zombie zombie = zombie(3.5, 64.5, 0.1);
        // A mob tough enough to outlast the beam.
        LivingEntity.DamageHook tough = (entity, source, amount) -> entity != zombie;
        // DAMAGE_HOOKS is static; the finally block removes the hook even when an assertion fails,
        // so later tests do not see it.
        LivingEntity.DAMAGE_HOOKS.add(tough);
        try {
            robot.mousePress(RMB);
            // Waits up to 6 ticks for the first tick with x motion. Any value above 1.5 means the
            // zombie was pushed more than once in that tick.
            for (int i = 0; i < 6 && zombie.getDeltaMovement().x == 0; i++) ticks(1);
            double pushed = zombie.getDeltaMovement().x;
            assertTrue(pushed > 0 && pushed <= 1.5, "one push of 1.5 a tick, got " + pushed);
        } finally {
            LivingEntity.DAMAGE_HOOKS.remove(tough);
        }
    }

    @Test
    void aFullyCompressedBallIsFiredSmallerThanItWasHeld() {
        WaterStreamEntity ball = ballReady();
        float held = ball.getBallSize();
        // Compression is set to full and fireCompressed is called directly, without holding C.
        ball.setCompressProgress(1f);
        game.player.setXRot(-60);
        CompressPhase.fireCompressed(ball, game.player);
        ticks(1);
        // Reads the client's buffered vertices one tick after firing and takes the x spread of
        // every render type whose name contains water_ball.png.
        MultiBufferSource.BufferSource drawn = Minecraft.getInstance().renderBuffers().bufferSource();
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
        for (var type : drawn.renderTypes()) {
            if (!type.toString().contains("water_ball.png")) continue;
            for (var v : drawn.vertices(type)) {
                minX = Math.min(minX, v.x());
                maxX = Math.max(maxX, v.x());
            }
        }
        // maxX > minX requires at least two distinct vertex positions, so the ball must have been
        // drawn, and narrower than its held size.
        assertTrue(maxX > minX && maxX - minX < held, "drawn " + (maxX - minX) + " wide, held " + held);
    }

    @Test
    void aBigBallBurstingInALakeLeavesTheLakesWater() {
        // A lake ten deep, walled with stone to the east; the ball bursts on the wall well above
        // the lake bed.
        for (int x = 10; x <= 21; x++)
            for (int y = 50; y <= 63; y++)
                for (int z = -5; z <= 5; z++) game.level.setBlock(new BlockPos(x, y, z), (x == 21 ? Blocks.STONE : Blocks.WATER).defaultBlockState(), 3);
        // A size-2 ball is built directly at (15.5, 57.5, 0.5), moving 0.8 a tick toward the stone
        // wall at x 21.
        WaterProjectileEntity ball = new WaterProjectileEntity(ModEntities.WATER_PROJECTILE.get(), game.level);
        ball.setPos(15.5, 57.5, 0.5);
        ball.setBallSize(2f);
        ball.setBallPos(15.5f, 57.5f, 0.5f);
        ball.setVelocity(0.8f, 0, 0);
        game.level.addFreshEntity(ball);
        ticks(20);
        // After 20 ticks it has burst, and every lake cell from x 10 to 20 must still be plain
        // water.
        assertTrue(ball.isRemoved(), "it burst on the wall");
        for (int x = 10; x <= 20; x++)
            for (int y = 50; y <= 63; y++)
                for (int z = -5; z <= 5; z++)
                    assertEquals(Blocks.WATER, game.level.getBlockState(new BlockPos(x, y, z)).getBlock(), "lake water at " + x + " " + y + " " + z);
    }
}

