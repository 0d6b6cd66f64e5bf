// Stand-in for the host's CameraRenderState: keeps the camera position a frame is drawn from.
package net.minecraft.client.renderer.state;

import net.minecraft.world.phys.Vec3;

public class CameraRenderState {
    public Vec3 pos = Vec3.ZERO;
}
