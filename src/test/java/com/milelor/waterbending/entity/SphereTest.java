package com.milelor.waterbending.entity;

import com.milelor.waterbending.ModEntities;
import com.milelor.waterbending.client.render.RenderUtils;

import host.NeoForgeLauncher;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The protection sphere and its rings on NeoForge, played with Robot over the window. */
class SphereTest extends AbilityPlay {

    /**
     * Needed only because AbilityPlay's constructor can throw while it creates the Robot.
     */
    SphereTest() throws Exception {
    }

    @BeforeAll
    static void start() throws Exception {
        loader = NeoForgeLauncher.load("com.milelor.waterbending.neoforge.WaterBendingNeoForge");
    }

    @Test
    void middleClickFormsTheSphereFromACompressedBallAndCollapsesIt() {
        // A middle click without a compressed ball in hand must form nothing.
        click(InputEvent.BUTTON2_DOWN_MASK);
        assertTrue(all(WaterSphereEntity.class).isEmpty(), "no compressed ball, no sphere");

        WaterSphereEntity sphere = sphere();
        assertTrue(all(WaterStreamEntity.class).isEmpty(), "the ball went into the sphere");
        assertTrue(WaterSphereHandler.isInSphere(game.player.getUUID()));
        // A vertex count above zero in the main buffer source after the last frame shows that
        // something was drawn with the sphere up.
        assertTrue(Minecraft.getInstance().renderBuffers().bufferSource().vertexCount() > 0, "the sphere is drawn");

        click(InputEvent.BUTTON2_DOWN_MASK);
        assertTrue(sphere.isCollapsing());
        tickUntil(sphere::isRemoved, 40);
        frames(2);
        assertFalse(WaterSphereHandler.isInSphere(game.player.getUUID()));
        float health = game.player.getHealth();
        // Once the sphere is gone an explosion of 6 must take exactly 6 health, so no protection
        // is left on the player.
        game.player.hurtServer(game.level, game.level.damageSources().explosion(null, null), 6);
        assertEquals(health - 6, game.player.getHealth(), "explosions hurt again once it is gone");
    }

    @Test
    void inTheSphereRightGrabsLeftThrowsBSlamsVBlastsGHealsOCarvesAnAirBubble() {
        WaterSphereEntity sphere = sphere();
        // Spawned three blocks in front of the player, where the right click grabs it.
        Zombie thrown = zombie(3.5, 64, 0.5);
        click(InputEvent.BUTTON3_DOWN_MASK);
        assertTrue(sphere.isGrabbing() && thrown.isNoGravity(), "RMB grabs the mob in front");
        frames(20);
        // After 20 frames of holding, the mob must be above y 65.
        assertTrue(thrown.getY() > 65, "held up in the sphere's tentacles");
        double x = thrown.getX();
        click(InputEvent.BUTTON1_DOWN_MASK);
        assertFalse(sphere.isGrabbing());
        // The throw must carry it more than three blocks further along x.
        assertTrue(thrown.getX() > x + 3, "LMB throws it along the look");

        Zombie slammed = zombie(3.5, 64, 0.5);
        click(InputEvent.BUTTON3_DOWN_MASK);
        // B slams the mob that was just grabbed; within 60 ticks it must be removed and dead.
        tap(KeyEvent.VK_B);
        assertTrue(sphere.isSlamming());
        tickUntil(slammed::isRemoved, 60);
        assertTrue(slammed.isDeadOrDying(), "killed on landing");

        Zombie blasted = zombie(5.5, 64, 0.5);
        tap(KeyEvent.VK_V);
        // A zombie starts at 20 health, so anything lower means the beam hit it.
        assertTrue(blasted.getHealth() < 20, "V blasts the beam");

        game.player.setHealth(10);
        tap(KeyEvent.VK_G);
        frames(20);
        assertTrue(game.player.getHealth() > 10, "G heals inside the sphere");
        tap(KeyEvent.VK_G);

        // Down in the pool: the bubble stays open tick after tick.
        game.player.setPos(6.5, 61, 0.5);
        // The pool block just above the player; (8, 63, 2), two blocks off on x and z, must be
        // carved out too.
        BlockPos water = new BlockPos(6, 62, 0);
        tap(KeyEvent.VK_O);
        // Checked on two frames in a row, so the bubble must stay open and not just open once.
        for (int i = 0; i < 2; i++) {
            frames(1);
            assertTrue(game.level.isEmptyBlock(water) && game.level.isEmptyBlock(new BlockPos(8, 63, 2)), "O carves the water out");
        }
        tap(KeyEvent.VK_O);
        // A second O ends the bubble, and the water must be back.
        assertEquals(Blocks.WATER, game.level.getBlockState(water).getBlock(), "and it comes back");
    }

    @Test
    void ringsGrowFromTheWaterLookedAtUpToFourDrainOneAndStrike() {
        // U before any sphere exists must leave ring 1 at zero progress.
        tap(KeyEvent.VK_U);
        WaterSphereEntity sphere = sphere();
        assertEquals(0f, sphere.getRingProgress(1), "U before the sphere did nothing");
        tap(KeyEvent.VK_Y);
        assertEquals(0, sphere.getActiveRingCount(), "no ring, no strike");

        // Five taps against a limit of four rings; the wait ends once all four are active.
        for (int i = 0; i < 5; i++) tap(KeyEvent.VK_U);
        tickUntil(sphere::areAllRingsActive, 120);
        // Ring 4 took its water from (4, 63, 0), the pool block the player looked at.
        assertEquals(new BlockPos(4, 63, 0), sphere.getDrainSourcePos(4), "drawn from the pool");

        tap(KeyEvent.VK_I);
        assertTrue(sphere.isRingRemoving(4) && !sphere.isRingRemoving(3), "I drains the highest ring");
        frames(2);
        assertFalse(sphere.areAllRingsActive());

        // Ring 3 must be full before Y can strike with it.
        tickUntil(() -> sphere.getRingProgress(3) >= 1f, 20);
        Zombie struck = zombie(3.5, 64, 0.5);
        tap(KeyEvent.VK_Y);
        // The strike takes the zombie from 20 health to exactly 5.
        assertEquals(5f, struck.getHealth());
        // A spent ring shows negative progress.
        assertTrue(sphere.getRingProgress(3) < 0, "the outer full ring is spent");
    }

    @Test
    void offTheGroundTheSphereDrawsLevitationJetsThatDissolveOnLanding() {
        sphere();
        MultiBufferSource.BufferSource drawn = Minecraft.getInstance().renderBuffers().bufferSource();
        // The render type the jets are drawn with; vertices in it mean jets are on screen.
        RenderType jets = RenderTypes.entityTranslucent(RenderUtils.TEXTURE);
        assertTrue(drawn.vertices(jets).isEmpty(), "none while standing");
        // Putting the player ten blocks up leaves them in the air after three frames.
        game.player.setPos(0.5, 70, 0.5);
        frames(3);
        assertFalse(game.player.onGround());
        assertFalse(drawn.vertices(jets).isEmpty(), "jets while in the air");
        tickUntil(game.player::onGround, 40);
        // After landing, 16 more frames give the jets time to dissolve.
        frames(16);
        assertTrue(drawn.vertices(jets).isEmpty(), "gone once landed");
    }

    @Test
    void dyingLetsTheHeldMobFallAndRefillsTheAirBubble() {
        Zombie held = holdingAZombieInTheAirBubble();
        // Health set to zero, then one frame lets the death take effect.
        game.player.setHealth(0);
        frames(1);
        assertFalse(held.isNoGravity() || WaterSphereHandler.isInSphere(game.player.getUUID()));
        assertEquals(Blocks.WATER, game.level.getBlockState(new BlockPos(6, 62, 0)).getBlock());
    }

    @Test
    void loggingOutLetsTheHeldMobFallAndRefillsTheAirBubbleButKeepsTheSphereForTheReturn() {
        Zombie held = holdingAZombieInTheAirBubble();
        WaterSphereEntity sphere = all(WaterSphereEntity.class).get(0);
        // One frame after logging out, the held mob must fall and the bubble refill, while the
        // sphere stays neither removed nor collapsing.
        game.server.getPlayerList().remove(game.player);
        frames(1);
        assertFalse(held.isNoGravity());
        assertEquals(Blocks.WATER, game.level.getBlockState(new BlockPos(6, 62, 0)).getBlock());
        assertFalse(sphere.isRemoved() || sphere.isCollapsing());
    }

    @Test
    void theBlastPushesAMobOnceHoweverManyOfItsStepsReachIt() {
        sphere();
        Zombie blasted = zombie(5.5, 64, 0.5);
        Vec3 before = blasted.getDeltaMovement();
        // Called directly; the x velocity must change by exactly 1.5 × the look's x, one push even
        // if several steps of the blast reach the mob.
        WaterSphereHandler.blastFromSphere(game.player);
        assertEquals(1.5 * game.player.getViewVector(1f).x, blasted.getDeltaMovement().x - before.x, 1e-6);
    }

    @Test
    void aReloadedSphereGoesToItsOwnerWhenItsSavedIdNowNamesAnotherPlayer() {
        // A second player whose entity id the saved data names as the target, while OwnerUUID
        // names the test player.
        ServerPlayer other = new ServerPlayer(game.server, game.level, "Other");
        game.server.getPlayerList().addPlayer(other);
        CompoundTag saved = new CompoundTag();
        saved.putInt("TargetPlayer", other.getId());
        saved.putString("OwnerUUID", game.player.getUUID().toString());
        WaterSphereEntity sphere = new WaterSphereEntity(ModEntities.WATER_SPHERE.get(), game.level);
        // Loaded before it is added, so the sphere enters the world with the saved ids.
        sphere.load(ValueInput.of(saved));
        game.level.addFreshEntity(sphere);
        frames(1);
        // After one frame the other player is removed, and the sphere must now target its owner
        // and count only the owner as inside.
        game.server.getPlayerList().remove(other);
        assertEquals(game.player.getId(), sphere.getTargetPlayerId());
        assertTrue(WaterSphereHandler.isInSphere(game.player.getUUID()) && !WaterSphereHandler.isInSphere(other.getUUID()));
    }

    /** In the sphere, down in the pool with the air bubble open, holding a zombie. */
    private Zombie holdingAZombieInTheAirBubble() {
        // Forms the sphere, grabs a zombie three blocks ahead, moves into the pool and opens the
        // bubble, then asserts that the mob floats and the water above the player is carved out
        // before returning it.
        sphere();
        Zombie held = zombie(3.5, 64, 0.5);
        click(InputEvent.BUTTON3_DOWN_MASK);
        game.player.setPos(6.5, 61, 0.5);
        tap(KeyEvent.VK_O);
        assertTrue(held.isNoGravity() && game.level.isEmptyBlock(new BlockPos(6, 62, 0)));
        return held;
    }
}
