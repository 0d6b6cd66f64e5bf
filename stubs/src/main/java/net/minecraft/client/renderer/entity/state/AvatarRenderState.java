// Stand-in for the host's AvatarRenderState: the render state player models are posed from; keeps
// the id of the player it was taken from.
package net.minecraft.client.renderer.entity.state;

public class AvatarRenderState extends HumanoidRenderState {
    public int id;
}
