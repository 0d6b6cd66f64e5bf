package com.milelor.waterbending.mixin;

import com.milelor.waterbending.client.WaterBendingArmHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin on the generic {@link HumanoidModel#setupAnim} to manipulate the arm
 * bones of player models while a spell is active.
 *
 * <p>Only the {@link PlayerModel} of the local player, whose spell the flags describe, is
 * affected.</p>
 *
 * <p>The stance is chosen based on {@link WaterBendingArmHelper} flags:</p>
 * <ul>
 *   <li><strong>HEALING</strong> -- arms held slightly forward and in,
 *       with a gentle breathing sway.</li>
 *   <li><strong>BENDING / PARTING</strong> -- arms raised and spread,
 *       waving out of phase with each other.</li>
 * </ul>
 */
@Mixin(HumanoidModel.class)
public class PlayerModelMixin<T extends HumanoidRenderState> {

    @Shadow
    @Final
    public ModelPart leftArm;

    @Shadow
    @Final
    public ModelPart rightArm;

    /**
     * Inject at TAIL so the arm bones are positioned correctly after the
     * vanilla animation pipeline has finished -- our overrides win.
     *
     * @reason override both arm poses while a spell is active
     * @param state the render state from the default renderer
     * @param ci    Mixin callback; always forwarded, never cancelled
     */
    @Inject(
            method = "setupAnim("
                    + "Lnet/minecraft/client/renderer/entity/state/HumanoidRenderState;"
                    + ")V",
            at = @At("TAIL"))
    private void waterbending$modifyArms(T state, CallbackInfo ci) {
        // Only manipulate arms of player models
        if (!(((Object) this) instanceof PlayerModel)) return;
        // The flags are the local player's own spell state, so other players keep their pose
        Player local = Minecraft.getInstance().player;
        if (local == null || !(state instanceof AvatarRenderState avatar) || avatar.id != local.getId()) return;

        // The flags are read once so every bone in this frame uses the same spell state.
        final boolean bending = WaterBendingArmHelper.isBending;
        final boolean parting = WaterBendingArmHelper.isParting;
        final boolean healing = WaterBendingArmHelper.isHealing;

        // If no spell is active, don't touch the arm bones → vanilla animation plays
        if (!bending && !parting && !healing) return;

        // 0.1 scales age so one unit of time passes every 10 ticks.
        float time = state.ageInTicks * 0.1F;

        // Healing is checked first and returns early, so it wins when healing and bending are both
        // flagged.
        if (healing) {
            // ── HEALING STANCE — gentle cradle with a breathing sway ──
            float kneel = (float) Math.sin(time * 0.8) * 0.1F;
            float wrap  = (float) Math.sin(time * 1.2) * 0.08F;
            float wrapL = (float) Math.sin(time * 1.2 + 1.0) * 0.08F;
            rightArm.xRot = -0.4F + kneel;
            rightArm.zRot = -0.5F + wrap;
            rightArm.yRot = 0.1F;
            leftArm.xRot  = -0.4F + kneel;
            leftArm.zRot  = 0.5F + wrapL;
            leftArm.yRot  = -0.1F;
            return;
        }

        float apex;
        float flare;
        float xWaveR, xWaveL;
        float zWaveR, zWaveL;
        float yWaveR, yWaveL;

        // Bending and parting share a raised, spread arm pose with waves
        {
            // -0.785 radians is about -45 degrees; the waves swing around it by ±0.5 radians.
            float defaultXrot = -0.785F;              // arms raised ~45 degrees
            float defaultZrot = 0.785F;               // spread out to sides
            float fp = 1.5F;                                // phase offset between arms
            xWaveR = (float) Math.sin(time * 2.5 + 0.0) * 0.5F;          // up-down wave
            // Only the left arm carries the 1.5 phase offset, so the arms move out of step.
            xWaveL = (float) Math.sin(time * 2.5 + fp) * 0.5F;
            zWaveR = (float) Math.sin(time * 1.8 + 0.0) * 0.3F;          // left-right sway likewise phase-shifted
            zWaveL = (float) Math.sin(time * 1.8 + fp) * 0.3F;
            yWaveR = (float) Math.sin(time * 1.5 + 0.0)  * 0.25F; // twist wave
            yWaveL = (float) Math.sin(time * 1.5 + fp) * 0.25F;

            rightArm.xRot = defaultXrot + xWaveR;
            rightArm.zRot = (-defaultZrot + zWaveR);  // negative: right arm spreads the other way
            rightArm.yRot = yWaveR;
            leftArm.xRot  = defaultXrot + xWaveL;
            leftArm.zRot  = defaultZrot + zWaveL;
            leftArm.yRot  = yWaveL;
            // Returning at TAIL leaves these rotations in place for the render that follows.
            return;
        }
    }
}
