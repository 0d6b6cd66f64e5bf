// Stand-in for NeoForge's RenderLivingEvent: the game-bus event around drawing a living entity,
// with its render state and pose stack.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;

public abstract class RenderLivingEvent<T extends LivingEntity, S extends LivingEntityRenderState, M> extends Event {
    private final S renderState;
    private final PoseStack poseStack;

    protected RenderLivingEvent(S renderState, PoseStack poseStack) {
        this.renderState = renderState;
        this.poseStack = poseStack;
    }

    public S getRenderState() { return renderState; }
    public PoseStack getPoseStack() { return poseStack; }

    /**
     * Unlike NeoForge, where Pre is cancellable to skip drawing the entity, this stub's Pre cannot
     * be cancelled.
     */
    public static class Pre<T extends LivingEntity, S extends LivingEntityRenderState, M> extends RenderLivingEvent<T, S, M> {
        public Pre(S renderState, PoseStack poseStack) {
            super(renderState, poseStack);
        }
    }
}
