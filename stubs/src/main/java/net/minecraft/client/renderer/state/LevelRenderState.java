// Stand-in for the host's LevelRenderState: keeps the frame's camera state.
package net.minecraft.client.renderer.state;

public class LevelRenderState {
    public final CameraRenderState cameraRenderState = new CameraRenderState();
}
