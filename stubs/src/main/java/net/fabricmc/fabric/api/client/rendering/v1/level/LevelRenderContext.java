// Stand-in for Fabric API's LevelRenderContext: keeps the pose stack a level render event draws with.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import com.mojang.blaze3d.vertex.PoseStack;

@FunctionalInterface
public interface LevelRenderContext {
    PoseStack poseStack();
}
