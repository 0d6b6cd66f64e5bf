/*
 * Plays the water tornado ability through key presses on the Fabric loader and checks what it does
 * in the world: how many tornado entities exist, the rider's gravity and height, the projectile it
 * fires and the funnel's drawn vertices. The tests use the helpers and the game field inherited
 * from AbilityPlay (tap, hold, frames, all). They also rely on the layout their assertions show:
 * water lies below (6.5, 62, 0.5), while the player's starting spot stands on grass.
 */
package com.milelor.waterbending.entity;

import com.milelor.waterbending.client.render.RenderUtils;

import host.FabricLauncher;

import java.awt.event.KeyEvent;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The personal water tornado on Fabric, played with keys pressed by Robot over the window. */
class TornadoTest extends AbilityPlay {

    TornadoTest() throws Exception {
    }

    @BeforeAll
    static void start() throws Exception {
        // Set once for the whole class, before any test runs; each loader-specific class loads its
        // own loader into this static field.
        loader = FabricLauncher.load();
    }

    /**
     * The tornado entities the inherited all() finds; the tests expect either none or exactly one.
     */
    List<WaterTornadoEntity> tornados() {
        return all(WaterTornadoEntity.class);
    }

    @Test
    void hInWaterRidesATornadoThatRisesSinksSteersBlastsAndStops() {
        // Moves the player over the water spot and lets two frames pass before H is pressed.
        game.player.setPos(6.5, 62, 0.5);
        frames(2);
        tap(KeyEvent.VK_H);
        assertEquals(1, tornados().size());
        // Riding turns the player's gravity off; the second H at the end must turn it back on.
        assertTrue(game.player.isNoGravity());

        double y = game.player.getY();
        // Twenty frames of Space must lift the player by more than three blocks.
        hold(KeyEvent.VK_SPACE, 20);
        assertTrue(game.player.getY() > y + 3, "rises while Space is held: " + y + " -> " + game.player.getY());
        // A funnel taller than 2 shows that it stretches from the raised rider down to the water.
        assertTrue(tornados().get(0).getTornadoHeight() > 2, "the funnel reaches down to the water");
        // The funnel counts as drawn when the shared buffer source holds at least one vertex.
        assertTrue(Minecraft.getInstance().renderBuffers().bufferSource().vertexCount() > 0, "and is drawn");

        y = game.player.getY();
        // Six frames of Shift must drop the player by more than 0.8 blocks.
        hold(KeyEvent.VK_SHIFT, 6);
        assertTrue(game.player.getY() < y - 0.8, "sinks while Shift is held");

        // Facing east: W carries the player east.
        double x = game.player.getX();
        hold(KeyEvent.VK_W, 4);
        assertTrue(game.player.getX() > x + 0.8, "W steers along the look");

        // Z fires exactly one water projectile, and its ball size must be exactly 1.5.
        tap(KeyEvent.VK_Z);
        assertEquals(1, all(WaterProjectileEntity.class).size());
        assertEquals(1.5f, all(WaterProjectileEntity.class).get(0).getBallSize());

        // A second H ends the ride: the entity is gone, gravity returns and the handler no longer
        // lists the player's UUID.
        tap(KeyEvent.VK_H);
        assertTrue(tornados().isEmpty());
        assertFalse(game.player.isNoGravity());
        assertFalse(WaterTornadoHandler.isInTornado(game.player.getUUID()));
    }

    @Test
    void onDryGroundOrWithoutTheScrollHStartsNothing() {
        // At the starting spot there is no water, so H spawns nothing.
        tap(KeyEvent.VK_H);
        assertTrue(tornados().isEmpty(), "no water below the grass");

        // Emptying every slot removes the scroll, so over water the second H can fail only because
        // the scroll is missing.
        for (int i = 0; i < game.player.getInventory().getContainerSize(); i++) game.player.getInventory().setItem(i, ItemStack.EMPTY);
        game.player.setPos(6.5, 62, 0.5);
        frames(2);
        tap(KeyEvent.VK_H);
        assertTrue(tornados().isEmpty(), "no scroll");
    }

    @Test
    void eachSliceOfTheFunnelMeetsTheOneAboveIt() {
        game.player.setPos(6.5, 62, 0.5);
        frames(2);
        tap(KeyEvent.VK_H);
        hold(KeyEvent.VK_SPACE, 10);
        List<MultiBufferSource.BufferSource.Vertex> drawn = Minecraft.getInstance().renderBuffers().bufferSource()
                .vertices(RenderTypes.entityTranslucentEmissive(RenderUtils.TEXTURE));
        // 48 slices of 64 quads, four vertices each: 48 × 64 × 4 = 12288 vertices.
        assertEquals(48 * 64 * 4, drawn.size());
        // Quad q spans slice q / 64; its top corners (third and fourth vertex) are the bottom
        // corners (second and first) of quad q + 64 in the slice above.
        for (int q = 0; q + 64 < drawn.size() / 4; q++) {
            // The loop bound leaves out the top slice, whose quads have nothing above them; with
            // 3072 quads, q runs from 0 to 3007.
            for (int[] pair : new int[][]{{2, 1}, {3, 0}}) {
                MultiBufferSource.BufferSource.Vertex top = drawn.get(q * 4 + pair[0]), above = drawn.get((q + 64) * 4 + pair[1]);
                // The coordinates must be exactly equal, with no tolerance, so neighbouring slices
                // share identical corner values.
                assertEquals(List.of(top.x(), top.y(), top.z()), List.of(above.x(), above.y(), above.z()), "slice " + q / 64);
            }
        }
    }
}
