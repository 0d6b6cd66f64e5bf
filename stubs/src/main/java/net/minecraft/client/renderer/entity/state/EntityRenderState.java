// Stand-in for the host's EntityRenderState: keeps what a frame draws an entity from (position,
// age, type, box size).
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.EntityType;

public class EntityRenderState {
    public double x;
    public double y;
    public double z;
    public float ageInTicks;
    public EntityType<?> entityType;
    public float boundingBoxWidth;
    public float boundingBoxHeight;
}
