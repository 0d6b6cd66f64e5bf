/*
 * Start checks that both loaders share: how much content is registered, a bend payload spawning a
 * stream, a server-to-client sync and the water sphere's damage filtering. Each subclass sets the
 * static loader in its own @BeforeAll and supplies registeredPayloadTypes. Every test then gets a
 * fresh Game from that loader, so world state does not carry from one test to the next. The tests
 * drive the server by calling game.tick and wait for conditions with tickUntil.
 */
package com.milelor.waterbending.host;

import com.milelor.waterbending.client.ClientBallInventory;
import com.milelor.waterbending.entity.WaterSphereEntity;
import com.milelor.waterbending.entity.WaterStreamEntity;
import com.milelor.waterbending.network.BallInventorySyncPayload;
import com.milelor.waterbending.network.WaterBendPayload;
import com.milelor.waterbending.network.WaterBendReleasePayload;
import com.milelor.waterbending.network.WaterCompressPayload;
import com.milelor.waterbending.network.WaterSpherePayload;
import com.milelor.waterbending.platform.Services;

import host.Game;
import host.Session;

import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * What both loader starts must do, run through each loader's own entry and networking; each test
 * gets a new world, the loader starts once.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
abstract class LoaderStartTest {

    static Game.Loader loader;
    Game game;

    @BeforeEach
    void newWorld() {
        // A new world for each test, so entities, inventories and streams left by one test never
        // reach the next.
        game = new Game(loader);
    }

    /**
     * Counts only ids in the waterbending namespace, so vanilla entries don't change the numbers
     * below.
     */
    static long count(Registry<?> registry) {
        return registry.keySet().stream().filter(id -> id.getNamespace().equals("waterbending")).count();
    }

    /**
     * Ticks until done holds or maxTicks ticks have passed, then checks done once more so that a
     * timeout fails with the limit in its message; if done already holds, no tick runs.
     */
    void tickUntil(BooleanSupplier done, int maxTicks) {
        for (int i = 0; i < maxTicks && !done.getAsBoolean(); i++) game.tick();
        assertTrue(done.getAsBoolean(), "not reached within " + maxTicks + " ticks");
    }

    /**
     * The box is block (0, 0, 0) grown by 64 on every side, so it runs from -64 to 65 on each
     * axis.
     */
    List<WaterStreamEntity> streams() {
        return game.level.getEntitiesOfClass(WaterStreamEntity.class, new AABB(BlockPos.ZERO).inflate(64));
    }

    @Test
    void registersAllContentAndTheCommand() {
        assertEquals(6, count(BuiltInRegistries.ENTITY_TYPE));
        assertEquals(4, count(BuiltInRegistries.FLUID));
        assertEquals(12, count(BuiltInRegistries.BLOCK));
        assertEquals(16, count(BuiltInRegistries.ITEM));
        assertEquals(1, count(BuiltInRegistries.CREATIVE_MODE_TAB));
        assertEquals(7, count(BuiltInRegistries.STRUCTURE_TYPE));
        assertEquals(17, count(BuiltInRegistries.STRUCTURE_PIECE));
        // Counted by the subclass, because each loader exposes its payload registrations in its
        // own way.
        assertEquals(37, registeredPayloadTypes());
        assertEquals(114, game.runCommand("waterbending list_structures"));
    }

    abstract long registeredPayloadTypes();

    @Test
    void aBendPayloadCrossesTheNetworkAndSpawnsATickingStream() {
        Services.NETWORK.sendToServer(new WaterBendPayload(new BlockPos(6, 63, 0), false));
        assertTrue(streams().isEmpty(), "handled on the server tick, not at once");

        // One server tick handles the queued payload and spawns the stream at the requested block.
        game.tick();
        WaterStreamEntity stream = streams().get(0);
        assertEquals(new BlockPos(6, 63, 0), stream.blockPosition());
        // The stream must reach a tick count of 5 within at most 5 more ticks, which shows the
        // server ticks it on each game tick.
        tickUntil(() -> stream.tickCount >= 5, 5);

        // Sent to the client and applied by running the queued client tasks; the assertions show
        // the first, fourth and fifth values land in leftCount, rightSize and damage.
        Services.NETWORK.sendToPlayer(game.player, new BallInventorySyncPayload(2, 1, 0.75f, 0.5f, 9f));
        Session.runClientTasks();
        assertEquals(2, ClientBallInventory.leftCount);
        assertEquals(0.5f, ClientBallInventory.rightSize);
        assertEquals(9f, ClientBallInventory.damage);
    }

    /** Last: the sphere stays registered for the player's id. */
    @Test
    @Order(Integer.MAX_VALUE)
    void theSphereStopsExplosionsAndCatchesArrowsButNotBlows() {
        // Builds the sphere step by step: bend, grow to 0.8, release, wait for state 2, compress,
        // then ask for the sphere, which must appear within 8 blocks of the player.
        Services.NETWORK.sendToServer(new WaterBendPayload(new BlockPos(6, 63, 0), false));
        game.tick();
        WaterStreamEntity stream = streams().get(0);
        tickUntil(() -> stream.getGrowth() >= 0.8f, 200);
        Services.NETWORK.sendToServer(new WaterBendReleasePayload());
        tickUntil(() -> stream.getState() == 2, 200);
        Services.NETWORK.sendToServer(new WaterCompressPayload(true));
        tickUntil(stream::isCompressed, 250);
        Services.NETWORK.sendToServer(new WaterSpherePayload());
        tickUntil(() -> !game.level.getEntitiesOfClass(WaterSphereEntity.class, game.player.getBoundingBox().inflate(8)).isEmpty(), 5);
        // One more tick after the sphere appears, before the damage checks.
        game.tick();

        float health = game.player.getHealth();
        // Explosion damage of 6 must leave the player's health unchanged.
        game.player.hurtServer(game.level, game.level.damageSources().explosion(null, null), 6);
        assertEquals(health, game.player.getHealth());

        AbstractArrow arrow = (AbstractArrow) EntityType.ARROW.create(game.level);
        // The arrow starts 6 blocks east of the player and 1 above the feet, flying west at 1.5
        // blocks per tick, so it would cover the gap in 4 ticks; after 10 ticks it must still
        // exist, nearly stopped, and health must be unchanged.
        arrow.setPos(game.player.getX() + 6, game.player.getY() + 1, game.player.getZ());
        arrow.setDeltaMovement(new Vec3(-1.5, 0, 0));
        game.level.addFreshEntity(arrow);
        for (int i = 0; i < 10; i++) game.tick();
        assertEquals(health, game.player.getHealth());
        assertTrue(!arrow.isRemoved() && arrow.getDeltaMovement().length() < 0.5, "the arrow is held, not flying");

        Zombie zombie = (Zombie) EntityType.ZOMBIE.create(game.level);
        // A mob attack for 3 is not blocked, so health drops by exactly 3.
        game.player.hurtServer(game.level, game.level.damageSources().mobAttack(zombie), 3);
        assertEquals(health - 3, game.player.getHealth());
    }
}
