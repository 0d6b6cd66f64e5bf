package com.milelor.waterbending.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.milelor.waterbending.client.WaterBendingArmHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraft.world.item.ItemStack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Renders an entirely independent arm/hand visual in first-person whenever a
 * Bending or Parting spell is active.
 *
 * <p>We intercept {@link ItemInHandRenderer#renderArmWithItem} at HEAD,
 * <strong>render our own arm model directly</strong> and cancel the original
 * call, so the held item and vanilla arm transforms are not drawn.</p>
 *
 * <p>The arm model part is submitted with the live
 * {@link AbstractClientPlayer}'s skin texture.</p>
 */
@Mixin(ItemInHandRenderer.class)
public class FirstPersonArmMixin {

    private static final Logger LOGGER = LoggerFactory.getLogger("WaterBending-FPArm");
    private static boolean loggedOnce = false;

    // Shadow fields to access minecraft models (standard Mojang mappings)
    @Shadow @Final private Minecraft minecraft;
    @Shadow @Final private EntityRenderDispatcher entityRenderDispatcher;

    /**
     * @reason Override first-person arm rendering for waterbending spell arcs
     * @param abstractClientPlayer The player owning the hand
     * @param partialTick How much time has passed between ticks
     * @param pitch The view pitch
     * @param interactionHand Which hand to animate
     * @param swingProgress Swing animation progress
     * @param itemStack The item in the hand
     * @param equippedProgress Equipment/draw progress
     * @param poseStack The render matrix stack
     * @param nodeCollector Submission target
     * @param packedLight Packed light level
     * @param ci Callback info
     */
    @Inject(
            method = "renderArmWithItem",
            at = @At("HEAD"),
            cancellable = true)
    private void waterbending$bendingArmPose(
            AbstractClientPlayer abstractClientPlayer,
            float partialTick,
            float pitch,
            InteractionHand interactionHand,
            float swingProgress,
            ItemStack itemStack,
            float equippedProgress,
            PoseStack poseStack,
            SubmitNodeCollector nodeCollector,
            int packedLight,
            CallbackInfo ci) {

        // Only override while a bending or parting spell is flagged
        if (!WaterBendingArmHelper.isBending && !WaterBendingArmHelper.isParting) return;
        // Returning without cancelling lets vanilla rendering run for an invisible player.
        if (abstractClientPlayer.isInvisible()) return; // skip render in invisibility

        // Which physical arm is drawn depends on the player's main-arm setting: the off hand draws
        // the opposite arm.
        final HumanoidArm humanoidArm = interactionHand == InteractionHand.MAIN_HAND
                ? abstractClientPlayer.getMainArm()
                : abstractClientPlayer.getMainArm().getOpposite();
        final boolean isRight = humanoidArm == HumanoidArm.RIGHT;
        // side mirrors every horizontal offset and rotation so the left arm is a reflection of the
        // right.
        final float side = isRight ? 1.0F : -1.0F;
        // ageInTicks-style time plus partialTick keeps the sway smooth between ticks; 0.1 slows it
        // to one unit every 10 ticks.
        float time = (abstractClientPlayer.tickCount + partialTick) * 0.1F;

        // Every transform below is undone by popPose, so the stack is returned balanced for later
        // renderers.
        poseStack.pushPose();
        // Position hand directly in front of the player's face
        poseStack.translate(side * 0.64000005F, -0.6F + equippedProgress * -0.6F, -0.71999997F);
        poseStack.mulPose(Axis.YP.rotationDegrees(side * 45.0F));
        poseStack.translate(side * -1.0F, 3.6F, 3.5F);
        poseStack.mulPose(Axis.ZP.rotationDegrees(side * 120.0F));
        poseStack.mulPose(Axis.XP.rotationDegrees(200.0F));
        poseStack.mulPose(Axis.YP.rotationDegrees(side * -135.0F));
        poseStack.translate(side * 5.6F, 0.0F, 0.0F);

        // ── Render the arm model part with sleeve ──────────────────────────────
        final AvatarRenderer<AbstractClientPlayer> render = entityRenderDispatcher.getPlayerRenderer(abstractClientPlayer);
        final PlayerModel model = render.getModel();
        final ModelPart armPart = isRight ? model.rightArm : model.leftArm;
        // The shared model part may still hold third-person pose values, so it is reset before new
        // rotations are set.
        armPart.resetPose();
        armPart.visible = true;

        // Match vanilla's sleeve visibility toggle
        final boolean showSleeve = isRight
                ? abstractClientPlayer.isModelPartShown(PlayerModelPart.RIGHT_SLEEVE)
                : abstractClientPlayer.isModelPartShown(PlayerModelPart.LEFT_SLEEVE);
        // Both sleeves follow the drawn arm's setting; only the sleeve attached to armPart is
        // actually rendered with it.
        model.leftSleeve.visible  = showSleeve;
        model.rightSleeve.visible = showSleeve;

        float defaultXrot = -0.785F;
        float defaultZrot = 0.785F;
        // A phase offset of 1.5 for the left arm keeps the two hands from swinging in step, as in
        // the third-person pose.
        float fp = isRight ? 0.0F : 1.5F;

        float xRot = defaultXrot
                + (float) Math.sin(time * 2.5 + fp) * 0.5F;
        // The z rotation is negated for the right arm so both arms spread outward.
        float zRot = (isRight ? -defaultZrot : defaultZrot)
                + (float) Math.sin(time * 1.8 + fp) * 0.3F;
        float yRot = (float) Math.sin(time * 1.5 + fp) * 0.25F;
        armPart.xRot = xRot;
        armPart.zRot = zRot;
        armPart.yRot = yRot;

        // Diagnostic log until the left arm has been rendered once
        if (!loggedOnce) {
            LOGGER.info("[WaterBend FP] Rendering {} arm: xRot={} zRot={} yRot={}",
                    isRight ? "RIGHT" : "LEFT", armPart.xRot, armPart.zRot, armPart.yRot);
            if (!isRight) {
                loggedOnce = true;
            }
        }

        // ── Submit the arm with the player's skin texture ──────────
        final Identifier texture = abstractClientPlayer.getSkin().body().texturePath();
        // The translucent entity render type is used with the live skin texture, so custom skins
        // and transparent pixels show as they do on the body.
        nodeCollector.submitModelPart(
                armPart,
                poseStack,
                RenderTypes.entityTranslucent(texture),
                packedLight,
                OverlayTexture.NO_OVERLAY,
                null);

        poseStack.popPose();
        // Cancelling skips vanilla's arm and held item for this hand, so nothing else is drawn for
        // it this frame.
        ci.cancel();
    }
}
