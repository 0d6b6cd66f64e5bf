// Stand-in for the host's HumanoidModel: keeps the arm parts a humanoid pose sets.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;

public class HumanoidModel<T extends HumanoidRenderState> {
    public final ModelPart leftArm = new ModelPart();
    public final ModelPart rightArm = new ModelPart();

    /** Poses the model for the state (the stand-in keeps the parts as they are). */
    public void setupAnim(T state) {
    }
}
