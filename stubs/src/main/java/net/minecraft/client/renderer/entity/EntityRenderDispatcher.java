// Stand-in for the host's EntityRenderDispatcher: keeps the renderers made from the registered
// factories and draws an entity with its type's renderer; the player renderer holds the player model.
package net.minecraft.client.renderer.entity;

import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

public class EntityRenderDispatcher {
    private Map<net.minecraft.world.entity.EntityType<?>, EntityRenderer<?, ?>> renderers = Map.of();
    private final AvatarRenderer<AbstractClientPlayer> playerRenderer = new AvatarRenderer<>();

    /** Makes the renderers from the factories registered so far (after the loaders' registration). */
    public void resetRenderers() {
        renderers = EntityRenderers.createEntityRenderers(new EntityRendererProvider.Context(this));
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T, ?> getRenderer(T entity) {
        return (EntityRenderer<? super T, ?>) renderers.get(entity.getType());
    }

    public AvatarRenderer<AbstractClientPlayer> getPlayerRenderer(AbstractClientPlayer player) {
        // The player is ignored here; the host picks a renderer by the skin's model.
        return playerRenderer;
    }

    /** Draws the entity with its type's renderer; false when no renderer is registered for it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public boolean render(Entity entity, float partialTick, PoseStack poseStack, MultiBufferSource buffers) {
        EntityRenderer renderer = getRenderer(entity);
        if (renderer == null) return false;
        EntityRenderState state = renderer.createRenderState(entity, partialTick);
        renderer.render(state, poseStack, buffers);
        return true;
    }

    /** A living entity's render state (as living renderers make it), e.g. for the loaders' render-living events. */
    public static LivingEntityRenderState extractLiving(LivingEntity entity, float partialTick) {
        LivingEntityRenderState state = new LivingEntityRenderState();
        extractBase(entity, state, partialTick);
        // Raw yaw for both here; the host interpolates body yaw and makes yRot head yaw minus it.
        state.bodyRot = entity.getYRot();
        state.yRot = entity.getYRot();
        state.xRot = entity.getXRot();
        return state;
    }

    static void extractBase(Entity entity, EntityRenderState state, float partialTick) {
        var pos = entity.getPosition(partialTick);
        state.x = pos.x;
        state.y = pos.y;
        state.z = pos.z;
        state.ageInTicks = entity.tickCount + partialTick;
        state.entityType = entity.getType();
        state.boundingBoxWidth = entity.getBbWidth();
        state.boundingBoxHeight = entity.getBbHeight();
    }
}
