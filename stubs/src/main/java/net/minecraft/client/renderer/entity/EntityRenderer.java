// Stand-in for the host's EntityRenderer: keeps making a render state from an entity each frame
// and drawing it (nothing by default; subclasses draw into the buffer source).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    protected EntityRenderer(EntityRendererProvider.Context context) {
    }

    public abstract S createRenderState();

    public final S createRenderState(T entity, float partialTick) {
        S state = createRenderState();
        extractRenderState(entity, state, partialTick);
        return state;
    }

    public void extractRenderState(T entity, S state, float partialTick) {
        EntityRenderDispatcher.extractBase(entity, state, partialTick);
    }

    public void render(S state, PoseStack poseStack, MultiBufferSource buffers) {
    }
}
