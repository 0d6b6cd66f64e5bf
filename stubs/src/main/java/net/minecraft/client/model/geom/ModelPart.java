// Stand-in for the host's ModelPart: keeps a model part's pose fields (offset, rotation,
// visibility) and its initial pose to go back to.
package net.minecraft.client.model.geom;

public class ModelPart {
    public float x, y, z;
    public float xRot, yRot, zRot;
    public boolean visible = true;
    private float initialX, initialY, initialZ, initialXRot, initialYRot, initialZRot;

    /**
     * Always back to zero here; no initial pose is ever set.
     */
    public void resetPose() {
        x = initialX;
        y = initialY;
        z = initialZ;
        xRot = initialXRot;
        yRot = initialYRot;
        zRot = initialZRot;
    }
}
