/*
 * Drives client-side waterbending behaviour from two hooks. onRenderLiving tumbles any rendered
 * entity standing inside a nearby mega tornado: it overwrites the entity's render-state rotations
 * and adds pitch and roll to the pose stack. onClientTick refreshes the flags in
 * WaterBendingArmHelper every tick. When no screen is open, it then passes the current key state
 * and a scroll-in-inventory check to a fixed chain of per-ability input handlers. The order of
 * that chain matters because four of the handlers can end it early.
 */
package com.milelor.waterbending.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.logging.LogUtils;
import com.mojang.math.Axis;
import com.milelor.waterbending.ModItems;
import com.milelor.waterbending.client.input.BendInput;
import com.milelor.waterbending.client.input.ClearInput;
import com.milelor.waterbending.client.input.CompressInput;
import com.milelor.waterbending.client.input.DualFireInput;
import com.milelor.waterbending.client.input.DualRecallInput;
import com.milelor.waterbending.client.input.HealInput;
import com.milelor.waterbending.client.input.HomingInput;
import com.milelor.waterbending.client.input.MegaTornadoInput;
import com.milelor.waterbending.client.input.MosesInput;
import com.milelor.waterbending.client.input.RecallInput;
import com.milelor.waterbending.client.input.RingInput;
import com.milelor.waterbending.client.input.SphereInput;
import com.milelor.waterbending.client.input.SphereRingInput;
import com.milelor.waterbending.client.input.SurfInput;
import com.milelor.waterbending.client.input.TornadoInput;
import com.milelor.waterbending.entity.MegaTornadoEntity;
import com.milelor.waterbending.entity.WaterPartHandler;
import com.milelor.waterbending.util.WaterBlockUtils;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;

import org.slf4j.Logger;

public class WaterBendingClient {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Runs for each rendered living entity and leaves its state untouched unless the entity lies
     * inside one of the gathered tornados.
     */
    public static void onRenderLiving(LivingEntityRenderState renderState, PoseStack poseStack) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;

        // Tornados are gathered around the local player, not the rendered entity, within 200
        // blocks on each axis.
        List<MegaTornadoEntity> tornados = mc.level.getEntitiesOfClass(MegaTornadoEntity.class,
                mc.player.getBoundingBox().inflate(200.0));
        for (MegaTornadoEntity tornado : tornados) {
            if (tornado.getHeight() < 1) continue;
            // The capture zone is a cylinder. For example, base radius 3 and height 10 give a
            // horizontal reach under 5 and a vertical window from 1 below the tornado's Y to 12
            // above it.
            float tornadoR = tornado.getBaseRadius() + 2.0f;
            float tornadoH = tornado.getHeight();

            double dx = renderState.x - tornado.getX();
            double dz = renderState.z - tornado.getZ();
            double horizDist = Math.sqrt(dx * dx + dz * dz);
            double vertDist = renderState.y - tornado.getY();

            // The bounds are strict, so an entity exactly on an edge is not caught.
            if (horizDist < tornadoR && vertDist > -1 && vertDist < tornadoH + 2) {
                float time = renderState.ageInTicks;
                // The per-entity phase seed is the type hash plus bounding-box height in
                // thousandths, so height 1.8 adds 1800. ageInTicks still separates entities that
                // share both.
                int hash = renderState.entityType.hashCode() + (int)(renderState.boundingBoxHeight * 1000);
                // Each axis sums two sines of different periods, so yaw swings up to 360 degrees
                // either way and pitch and roll up to 270.
                float yawTumble = (float)(Math.sin(time * 0.05 + hash * 0.7) * 180.0 + Math.sin(time * 0.03 + hash * 1.3) * 180.0);
                float pitchTumble = (float)(Math.sin(time * 0.04 + hash * 0.5) * 180.0 + Math.sin(time * 0.02 + hash * 1.1) * 90.0);
                float rollTumble = (float)(Math.sin(time * 0.035 + hash * 0.9) * 180.0 + Math.sin(time * 0.018 + hash * 1.7) * 90.0);

                renderState.bodyRot = yawTumble;
                renderState.yRot = 0.0f; // Reset head rotation to match body so it all tumbles together nicely
                renderState.xRot = 0.0f; // Reset base pitch

                // Pitch and roll go onto the caller's pose stack, applied X then Z. Yaw is carried
                // by bodyRot instead.
                poseStack.mulPose(Axis.XP.rotationDegrees(pitchTumble));
                poseStack.mulPose(Axis.ZP.rotationDegrees(rollTumble));
                // Only the first matching tornado applies, so overlapping tornados never stack
                // their rotations.
                break;
            }
        }
    }

    private static int clientTickCount = 0;

    /**
     * Returns without touching any state when there is no player or level.
     */
    public static void onClientTick() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return;
        Player player = mc.player;

        clientTickCount++;

        WaterBendingArmHelper.isBending = WaterBlockUtils.isPlayerBending(mc.level, player);
        // Holding sneak, attack and use together also sets the parting flag, even when
        // WaterPartHandler reports no parting for this player.
        boolean comboHeld = mc.options.keyShift.isDown()
                && mc.options.keyAttack.isDown()
                && mc.options.keyUse.isDown();
        WaterBendingArmHelper.isParting = WaterPartHandler.isParting(player.getUUID()) || comboHeld;
        WaterBendingArmHelper.isHealing = HealInput.isHealing();

        // Skip all ability key handling while a screen (inventory,
        // options, pause, etc.) is open. Arm-state flags above keep updating;
        // only input gets suspended.
        if (mc.screen != null) return;

        // Computed once per tick and shared by every handler below.
        boolean hasScroll = hasScrollInInventory(player);
        // The native GLFW window handle, passed to the handlers that take one.
        long window = mc.getWindow().handle();

        // Called before any handler, so whatever it resets is already in effect for every handler
        // this tick.
        HealInput.resetIfStuck(mc);

        // Dispatch to per-ability input handlers. Handlers that return true
        // consumed the input this tick and end the dispatch early.
        CompressInput.tick(mc, player, window, hasScroll);
        // CompressInput and the void handlers after it return nothing, so all of them run every
        // tick regardless of what the others did.
        SurfInput.tick(mc, player, window, hasScroll);
        HealInput.tick(mc, player, window, hasScroll);
        TornadoInput.tick(mc, player, window, hasScroll);
        SphereInput.tick(mc, player, window, hasScroll);
        SphereRingInput.tick(mc, player, window, hasScroll);
        MegaTornadoInput.tick(mc, player, window, hasScroll);

        boolean useKeyDown = mc.options.keyUse.isDown();
        boolean shiftDown = mc.options.keyShift.isDown();
        // ctrlDown reads the sprint binding, not a fixed Ctrl key, so it follows the player's
        // rebinding.
        boolean ctrlDown = mc.options.keySprint.isDown();
        boolean attackDown = mc.options.keyAttack.isDown();
        // Moses is checked before Clear. Either one returning true skips the ring, recall, homing,
        // dual fire and bend handling for this tick.
        if (MosesInput.tick(mc, player, hasScroll, ctrlDown, shiftDown, attackDown, useKeyDown)) return;

        if (ClearInput.tick(mc, player, hasScroll, ctrlDown, shiftDown, attackDown, useKeyDown)) return;

        // The ring and recall handlers run whenever Moses and Clear both declined, and they cannot
        // stop the chain.
        RingInput.tick(mc, player, window, hasScroll);
        DualRecallInput.tick(mc, player, window, hasScroll);
        RecallInput.tick(mc, player, window, hasScroll);

        if (HomingInput.tick(mc, player, hasScroll, ctrlDown, shiftDown, attackDown, useKeyDown)) return;

        if (DualFireInput.tick(mc, player, hasScroll, shiftDown, attackDown, useKeyDown)) return;

        // This is the fallback handler. It runs only when Moses, Clear, Homing and DualFire all
        // returned false.
        BendInput.tick(mc, player, hasScroll, ctrlDown, shiftDown, attackDown, useKeyDown);
    }


    /**
     * Scans every inventory slot in order. It returns true at the first waterbending scroll and
     * false for an inventory with none.
     */
    private static boolean hasScrollInInventory(Player player) {
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (player.getInventory().getItem(i).is(ModItems.WATERBENDING_SCROLL.get())) {
                return true;
            }
        }
        return false;
    }

}
