// Stand-in for the host's HumanoidRenderState: the render state humanoid models are posed from.
package net.minecraft.client.renderer.entity.state;

public class HumanoidRenderState extends LivingEntityRenderState {
}
