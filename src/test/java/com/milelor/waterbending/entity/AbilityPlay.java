package com.milelor.waterbending.entity;

import com.milelor.waterbending.network.WaterBendPayload;
import com.milelor.waterbending.network.WaterBendReleasePayload;
import com.milelor.waterbending.network.WaterCompressPayload;
import com.milelor.waterbending.platform.Services;

import host.Game;

import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The sphere's and the tornadoes' abilities played as a player would: a new world per test, the
 * window open, keys and buttons pressed with Robot over it; the player logs out after each test so
 * the handlers drop it.
 */
abstract class AbilityPlay {

    static Game.Loader loader;
    Game game;
    final Robot robot;

    AbilityPlay() throws Exception {
        // Robot needs a real display; in a headless run this constructor throws, so every test of
        // the class fails before it starts.
        robot = new Robot();
    }

    @BeforeEach
    void newWorld() {
        game = new Game(loader);
        game.startClient(true);
        // The scroll stays in the inventory but not in hand: a right-click on it opens the guide.
        game.player.getInventory().setSelectedSlot(1);
        robot.mouseMove(200, 200);
        frames(3);
    }

    @AfterEach
    void leave() {
        // Releases every button and key the tests press, so one left down by a failed assertion
        // does not leak into the next test's world.
        for (int b : new int[]{InputEvent.BUTTON1_DOWN_MASK, InputEvent.BUTTON2_DOWN_MASK, InputEvent.BUTTON3_DOWN_MASK}) robot.mouseRelease(b);
        for (int k : new int[]{KeyEvent.VK_SPACE, KeyEvent.VK_SHIFT, KeyEvent.VK_W, KeyEvent.VK_J, KeyEvent.VK_K}) robot.keyRelease(k);
        frames(1);
        // Logging the player out makes the handlers drop it; the tick after lets that run before
        // the next world starts.
        game.server.getPlayerList().remove(game.player);
        game.tick();
    }

    void frames(int n) {
        for (int i = 0; i < n; i++) {
            // Waits for Robot's queued input to be handled first, so a press is seen by the tick
            // that follows it.
            robot.waitForIdle();
            game.tick();
        }
    }

    /**
     * The key is held for two ticks and then given two more, so press and release fall on separate
     * ticks.
     */
    void tap(int key) {
        robot.keyPress(key);
        frames(2);
        robot.keyRelease(key);
        frames(2);
    }

    void hold(int key, int ticks) {
        robot.keyPress(key);
        frames(ticks);
        robot.keyRelease(key);
        frames(1);
    }

    void click(int button) {
        robot.mousePress(button);
        frames(2);
        robot.mouseRelease(button);
        frames(2);
    }

    void tickUntil(BooleanSupplier done, int maxTicks) {
        // The condition is checked before each tick, so one that already holds costs no tick.
        for (int i = 0; i < maxTicks && !done.getAsBoolean(); i++) frames(1);
        assertTrue(done.getAsBoolean(), "not reached within " + maxTicks + " ticks");
    }

    <T extends Entity> List<T> all(Class<T> type) {
        // The block at the origin grown by 128 on every side: -128 to 129 on each axis; entities
        // outside it are not found.
        return game.level.getEntitiesOfClass(type, new AABB(BlockPos.ZERO).inflate(128));
    }

    Zombie zombie(double x, double y, double z) {
        Zombie zombie = (Zombie) EntityType.ZOMBIE.create(game.level);
        zombie.setPos(x, y, z);
        game.level.addFreshEntity(zombie);
        return zombie;
    }

    /** A compressed ball in hand, made as CompressInput's C hold would (payloads, ~300 ticks). */
    WaterStreamEntity compressedBall() {
        Services.NETWORK.sendToServer(new WaterBendPayload(new BlockPos(6, 63, 0), false));
        frames(1);
        WaterStreamEntity stream = all(WaterStreamEntity.class).get(0);
        // Growth 0.8 is the least a stream needs to form a ball; at 0.7 it forms nothing (see the
        // rules test).
        tickUntil(() -> stream.getGrowth() >= 0.8f, 200);
        Services.NETWORK.sendToServer(new WaterBendReleasePayload());
        tickUntil(() -> stream.getState() == WaterStreamEntity.STATE_BALL_READY, 200);
        Services.NETWORK.sendToServer(new WaterCompressPayload(true));
        tickUntil(stream::isCompressed, 250);
        return stream;
    }

    /** Middle click with a compressed ball: the formed sphere. */
    WaterSphereEntity sphere() {
        compressedBall();
        click(InputEvent.BUTTON2_DOWN_MASK);
        // Checks for emptiness first so get(0) does not throw before the sphere has spawned.
        tickUntil(() -> !all(WaterSphereEntity.class).isEmpty() && all(WaterSphereEntity.class).get(0).getFormProgress() >= 1f, 40);
        return all(WaterSphereEntity.class).get(0);
    }
}
