/*
 * Plays the mega tornado on Fabric through AbilityPlay's Robot helpers: each test forms a sphere
 * from a compressed ball, taps U for its rings, then drives the tornado with key presses and reads
 * the MegaTornadoEntity, MegaTornadoHandler and the blocks nearby. The tornado entity is looked up
 * only after J has been pressed, and its water is found by scanning a fixed box of blocks around
 * the spot. Two of the tests check server-side rules, one by sending MegaTornadoPayload directly
 * and one by discarding the entity outside the keys.
 */
package com.milelor.waterbending.entity;

import com.milelor.waterbending.client.input.MegaTornadoInput;
import com.milelor.waterbending.fluid.TornadoWaterBlock;
import com.milelor.waterbending.init.ModBlocks;
import com.milelor.waterbending.network.MegaTornadoPayload;
import com.milelor.waterbending.platform.Services;

import host.FabricLauncher;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The mega tornado on Fabric: a sphere with four rings, then its keys pressed with Robot. */
class MegaTornadoTest extends AbilityPlay {

    /**
     * Needed only because AbilityPlay's constructor can throw while it creates the Robot.
     */
    MegaTornadoTest() throws Exception {
    }

    @BeforeAll
    static void start() throws Exception {
        // loader is the static field in AbilityPlay, so each subclass's BeforeAll sets it for its
        // own platform before the first test.
        loader = FabricLauncher.load();
    }

    /**
     * Taps U once per ring, then waits up to 120 ticks until the active ring count equals rings
     * exactly.
     */
    WaterSphereEntity sphereWithRings(int rings) {
        WaterSphereEntity sphere = sphere();
        for (int i = 0; i < rings; i++) tap(KeyEvent.VK_U);
        tickUntil(() -> sphere.getActiveRingCount() == rings, 120);
        return sphere;
    }

    MegaTornadoEntity tornado() {
        // get(0) throws if no tornado exists, so callers use this only after J has started one.
        return all(MegaTornadoEntity.class).get(0);
    }

    /** Where the given block stands around the tornado's spot. */
    List<BlockPos> blocks(Block block) {
        // The box spans x -20 to 40, y 58 to 90 and z -24 to 24, which is 61 × 33 × 49 = 98,637
        // block reads per call, and blocks outside it are not seen.
        List<BlockPos> found = new ArrayList<>();
        for (int x = -20; x <= 40; x++)
            for (int y = 58; y <= 90; y++)
                for (int z = -24; z <= 24; z++) {
                    if (game.level.getBlockState(new BlockPos(x, y, z)).is(block)) found.add(new BlockPos(x, y, z));
                }
        return found;
    }

    @Test
    void jGrowsAFunnelThatDrawsMobsInAndItsKeysSteerShrinkFlashEjectAndCollapseIt() {
        sphereWithRings(4);
        // Spawned three blocks east of where the tornado will stand, close enough to be drawn in.
        Zombie zombie = zombie(12.5, 64, 0.5);
        tap(KeyEvent.VK_J);
        MegaTornadoEntity tornado = tornado();
        assertEquals(new BlockPos(9, 64, 0), tornado.blockPosition(), "at the ground looked at, past the pool");

        // After J has been held for 100 frames, growth is measured over 10 frames: 0.4 is 0.04 a
        // tick, and with K also held 1.0 is 0.1 a tick.
        robot.keyPress(KeyEvent.VK_J);
        frames(100);
        float h = tornado.getHeight();
        frames(10);
        assertEquals(0.4f, tornado.getHeight() - h, 0.05f, "J held grows it once the sphere's feed arrives");
        robot.keyPress(KeyEvent.VK_K);
        // One frame lets the K press take effect before the baseline height is read.
        frames(1);
        h = tornado.getHeight();
        frames(10);
        assertEquals(1.0f, tornado.getHeight() - h, 0.05f, "K with J grows it faster");
        frames(20);
        robot.keyRelease(KeyEvent.VK_K);
        robot.keyRelease(KeyEvent.VK_J);
        frames(1);
        List<BlockPos> water = blocks(ModBlocks.TORNADO_WATER_BLOCK.get());
        assertFalse(water.isEmpty(), "a funnel of tornado water");
        // The funnel must hold more than two distinct fluid levels.
        assertTrue(water.stream().map(p -> game.level.getBlockState(p).getValue(TornadoWaterBlock.LEVEL)).distinct().count() > 2);
        assertTrue(zombie.isNoGravity() && tornado.getCapturedCount() == 1, "the mob is drawn in");

        h = tornado.getHeight();
        // Four ticks of the semicolon key must shrink the tornado by more than 0.8.
        hold(KeyEvent.VK_SEMICOLON, 4);
        assertTrue(tornado.getHeight() < h - 0.8f, "; shrinks it");

        robot.keyPress(KeyEvent.VK_QUOTE);
        boolean flashed = false;
        // The flash may last only a moment, so every one of the 30 frames is OR-ed into the flag.
        for (int i = 0; i < 30; i++) {
            frames(1);
            flashed |= tornado.isLightningFlash();
        }
        robot.keyRelease(KeyEvent.VK_QUOTE);
        assertTrue(flashed, "' flashes lightning");

        tap(KeyEvent.VK_P);
        assertEquals(0, tornado.getCapturedCount());
        assertFalse(zombie.isNoGravity(), "P ejects the mob");

        double x = tornado.getX();
        // Ten ticks of the up arrow and five to settle must carry the tornado more than one block
        // along x.
        hold(KeyEvent.VK_UP, 10);
        frames(5);
        assertTrue(tornado.getX() > x + 1, "the up arrow moves it the way the player faces");
        // Y and height are truncated separately, so Y 64.0 with height 12.7 gives 64 + 12 = 76,
        // and every funnel block must lie below that.
        int top = (int) tornado.getY() + (int) tornado.getHeight();
        for (BlockPos p : blocks(ModBlocks.TORNADO_WATER_BLOCK.get())) {
            double dx = p.getX() - tornado.getX(), dz = p.getZ() - tornado.getZ();
            // Every tornado water block must be within base radius + 2 of the new center, which
            // shows the funnel was rebuilt after the move and not left behind.
            assertTrue(Math.sqrt(dx * dx + dz * dz) < tornado.getBaseRadius() + 2 && p.getY() < top, "rebuilt where it stands: " + p);
        }

        tap(KeyEvent.VK_BACK_SPACE);
        // Backspace collapses the tornado within 30 ticks; its water becomes bend water, which is
        // gone 41 frames later.
        tickUntil(tornado::isRemoved, 30);
        assertTrue(blocks(ModBlocks.TORNADO_WATER_BLOCK.get()).isEmpty(), "the funnel is gone");
        assertFalse(blocks(ModBlocks.BEND_WATER_BLOCK.get()).isEmpty(), "its water falls as bend water");
        frames(41);
        assertTrue(blocks(ModBlocks.BEND_WATER_BLOCK.get()).isEmpty(), "and is cleared later");
    }

    @Test
    void withThreeRingsJDoesNothingAndLoggingOutStopsTheTornado() {
        WaterSphereEntity sphere = sphereWithRings(3);
        // With three rings J starts nothing.
        tap(KeyEvent.VK_J);
        assertTrue(all(MegaTornadoEntity.class).isEmpty(), "fewer than four rings");

        // A fourth ring is added, and J is held for 100 ticks so the funnel has water to check.
        tap(KeyEvent.VK_U);
        tickUntil(sphere::areAllRingsActive, 80);
        hold(KeyEvent.VK_J, 100);
        MegaTornadoEntity tornado = tornado();
        assertFalse(blocks(ModBlocks.TORNADO_WATER_BLOCK.get()).isEmpty());

        // No tick runs between the removal and the checks, so the tornado and its water must go
        // away during the removal itself.
        game.server.getPlayerList().remove(game.player);
        assertTrue(tornado.isRemoved());
        assertTrue(blocks(ModBlocks.TORNADO_WATER_BLOCK.get()).isEmpty(), "its water is taken away");
        assertFalse(MegaTornadoHandler.hasTornado(game.player.getUUID()));
    }

    @Test
    void theServerStartsNoTornadoPastTheLookRayOrWithoutTheScroll() {
        sphereWithRings(4);
        // Sent directly, with a target 500 blocks off that the look ray does not reach.
        Services.NETWORK.sendToServer(new MegaTornadoPayload(MegaTornadoInput.GROW, new BlockPos(500, 63, 0)));
        frames(2);
        assertFalse(MegaTornadoHandler.hasTornado(game.player.getUUID()), "a target 500 blocks off");

        // Emptying slot 9 is the no-scroll case of the assertion's message, so the test relies on
        // the scroll being in that slot.
        game.player.getInventory().setItem(9, ItemStack.EMPTY);
        Services.NETWORK.sendToServer(new MegaTornadoPayload(MegaTornadoInput.GROW, new BlockPos(9, 63, 0)));
        frames(2);
        assertFalse(MegaTornadoHandler.hasTornado(game.player.getUUID()), "no scroll");
    }

    @Test
    void aTornadoRemovedByOtherMeansTakesItsWaterAndLetsItsMobGo() {
        sphereWithRings(4);
        // The tornado keys stay active on the client from an earlier test's tornado; Backspace
        // ends that, so J starts this one where the player looks.
        tap(KeyEvent.VK_BACK_SPACE);
        // Two frames of J are enough for the tornado to exist before it is looked up.
        robot.keyPress(KeyEvent.VK_J);
        frames(2);
        MegaTornadoEntity tornado = tornado();
        // Spawned beside the tornado's spot and waited on for up to 200 ticks until it floats and
        // the funnel has water.
        Zombie zombie = zombie(9.5, 64, 1.5);
        tickUntil(() -> zombie.isNoGravity() && !blocks(ModBlocks.TORNADO_WATER_BLOCK.get()).isEmpty(), 200);
        robot.keyRelease(KeyEvent.VK_J);
        frames(1);
        // Discarded directly instead of with a key; one frame lets the handler drop it, take its
        // water and free the mob.
        tornado.discard();
        frames(1);
        assertFalse(MegaTornadoHandler.hasTornado(game.player.getUUID()));
        assertTrue(blocks(ModBlocks.TORNADO_WATER_BLOCK.get()).isEmpty(), "its water is taken away");
        assertFalse(zombie.isNoGravity(), "the mob falls again");
    }
}

