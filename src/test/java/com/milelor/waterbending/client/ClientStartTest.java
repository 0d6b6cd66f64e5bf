/*
 * Abstract JUnit base that starts one mod loader's client and drives it with real mouse input.
 * Each subclass loads its loader once into the static field and supplies the tint and fluid-model
 * lookups. Every test then gets a fresh Game, a started client and a pointer inside the window.
 * frames interleaves Robot idling with game ticks, so a pressed button is seen by the next tick.
 * The tests judge results from spawned stream entities, a client-side bending flag and the vertex
 * count of the shared render buffer.
 */
package com.milelor.waterbending.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.milelor.waterbending.ModEntities;
import com.milelor.waterbending.entity.WaterStreamEntity;
import com.milelor.waterbending.init.ModBlocks;
import com.milelor.waterbending.init.ModFluids;
import com.milelor.waterbending.network.BallInventorySyncPayload;
import com.milelor.waterbending.platform.Services;

import host.Game;

import java.awt.Robot;
import java.awt.event.InputEvent;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Each loader's client start, played through the real window: the mouse is pressed with
 * java.awt.Robot over it (an X display is needed, as .ci/run provides).
 */
abstract class ClientStartTest {

    static Game.Loader loader;
    Game game;
    final Robot robot;

    ClientStartTest() throws Exception {
        // Robot's constructor throws AWTException when the platform gives no low-level input
        // control, which is why the test constructors declare throws Exception.
        robot = new Robot();
    }

    @BeforeEach
    void newWorld() {
        game = new Game(loader);
        game.startClient(true);
        // The window sits at the screen's corner; the pointer rests in it.
        robot.mouseMove(200, 200);
        frames(3);
    }

    @AfterEach
    void releaseTheButtons() {
        // Runs even when a test fails between press and release, so a held right button does not
        // leak into the next test.
        robot.mouseRelease(InputEvent.BUTTON3_DOWN_MASK);
    }

    void frames(int n) {
        for (int i = 0; i < n; i++) {
            // Waits until the AWT event queue is drained, so Robot input is delivered before the
            // tick that should see it.
            robot.waitForIdle();
            game.tick();
        }
    }

    MultiBufferSource.BufferSource drawn() {
        return Minecraft.getInstance().renderBuffers().bufferSource();
    }

    List<WaterStreamEntity> streams() {
        // The AABB of block 0,0,0 spans 0..1 on each axis; inflating it by 64 makes it -64..65, so
        // only streams near the origin count.
        return game.level.getEntitiesOfClass(WaterStreamEntity.class, new AABB(BlockPos.ZERO).inflate(64));
    }

    abstract Object tintOf(net.minecraft.world.level.block.Block block);

    abstract Object fluidModelOf(Fluid fluid);

    @Test
    void registersRenderersTintAndFluidModels() {
        // Map.get returns null for any type without a renderer, which the loop below turns into a
        // failure named by that type.
        Map<EntityType<?>, EntityRenderer<?, ?>> renderers = EntityRenderers.createEntityRenderers(null);
        for (Supplier<? extends EntityType<?>> type : List.of(ModEntities.WATER_STREAM, ModEntities.WATER_HEAL,
                ModEntities.WATER_PROJECTILE, ModEntities.WATER_SPHERE, ModEntities.WATER_TORNADO, ModEntities.MEGA_TORNADO)) {
            assertNotNull(renderers.get(type.get()), type.get().toString());
        }
        assertNotNull(tintOf(ModBlocks.TORNADO_WATER_BLOCK.get()));
        for (Supplier<? extends Fluid> fluid : List.of(ModFluids.BEND_WATER_SOURCE, ModFluids.BEND_WATER_FLOWING,
                ModFluids.BEND_TRAIL_WATER_SOURCE, ModFluids.BEND_TRAIL_WATER_FLOWING)) {
            assertNotNull(fluidModelOf(fluid.get()));
        }
    }

    @Test
    void holdingTheRightButtonOnThePoolBendsAStreamThatEachFrameDraws() {
        robot.mousePress(InputEvent.BUTTON3_DOWN_MASK);
        frames(4);
        assertEquals(1, streams().size());
        WaterStreamEntity stream = streams().get(0);
        assertTrue(WaterBendingArmHelper.isBending);
        frames(10);
        assertTrue(drawn().vertexCount() > 0, "the stream tube is drawn");

        robot.mouseRelease(InputEvent.BUTTON3_DOWN_MASK);
        frames(3);
        // The release counts as reaching the server if the stream has left STATE_STREAMING or is
        // dissipating.
        assertFalse(stream.getState() == WaterStreamEntity.STATE_STREAMING && !stream.isDissipating(),
                "the release reached the server");
    }

    @Test
    void withoutTheScrollTheClickSendsNothing() {
        for (int i = 0; i < game.player.getInventory().getContainerSize(); i++) game.player.getInventory().setItem(i, ItemStack.EMPTY);
        robot.mousePress(InputEvent.BUTTON3_DOWN_MASK);
        frames(4);
        robot.mouseRelease(InputEvent.BUTTON3_DOWN_MASK);
        frames(2);
        assertTrue(streams().isEmpty());
        assertFalse(WaterBendingArmHelper.isBending);
    }

    @Test
    void aBallInventorySyncIsDrawnAsHandBalls() {
        frames(1);
        // Nothing is drawn before the sync, which gives the zero baseline.
        assertEquals(0, drawn().vertexCount());
        // Sends the payload through the platform network service as the server would; the two
        // frames after it let the client handle and draw it.
        Services.NETWORK.sendToPlayer(game.player, new BallInventorySyncPayload(1, 1, 0.6f, 0.6f, 15f));
        frames(2);
        assertEquals(1, ClientBallInventory.rightCount);
        assertTrue(drawn().vertexCount() > 0, "hand balls are drawn");
    }

    @Test
    void eachFrameDrawsTheStreamOnce() {
        robot.mousePress(InputEvent.BUTTON3_DOWN_MASK);
        frames(14);
        int frame = drawn().vertexCount();
        drawn().clear();
        // After clearing, one direct render call with the current partial tick must produce
        // exactly the vertices a whole frame did, so the frame drew the stream once, not twice.
        WaterStreamTubeRenderer.onRenderLevel(new PoseStack(),
                Minecraft.getInstance().getDeltaTracker().getGameTimeDeltaPartialTick(false), game.player.position());
        assertTrue(frame > 0);
        assertEquals(drawn().vertexCount(), frame, "one draw of the stream per frame");
    }
}
