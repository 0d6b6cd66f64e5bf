// Stand-in for NeoForge's RenderLevelStageEvent: the game-bus event a level render posts once per
// stage of the frame, with the frame's pose stack and render state (camera). Keeps the stage the
// mod draws at (after the translucent blocks) as its own subclass; the launcher posts the other
// stages as the plain event.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.state.LevelRenderState;
import net.neoforged.bus.api.Event;

public class RenderLevelStageEvent extends Event {
    private final PoseStack poseStack;
    private final LevelRenderState levelRenderState;

    public RenderLevelStageEvent(PoseStack poseStack, LevelRenderState levelRenderState) {
        this.poseStack = poseStack;
        this.levelRenderState = levelRenderState;
    }

    public PoseStack getPoseStack() { return poseStack; }
    public LevelRenderState getLevelRenderState() { return levelRenderState; }

    /** Posted once a frame, after the translucent blocks are drawn. */
    public static class AfterTranslucentBlocks extends RenderLevelStageEvent {
        public AfterTranslucentBlocks(PoseStack poseStack, LevelRenderState levelRenderState) {
            super(poseStack, levelRenderState);
        }
    }
}
