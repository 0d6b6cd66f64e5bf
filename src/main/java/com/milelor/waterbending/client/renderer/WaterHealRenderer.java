/*
 * Renderer for the water heal entity that builds a plain EntityRenderState, so no extra per-frame
 * data is extracted and nothing is drawn beyond the base renderer.
 */
package com.milelor.waterbending.client.renderer;

import com.milelor.waterbending.entity.WaterHealEntity;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

public class WaterHealRenderer extends EntityRenderer<WaterHealEntity, EntityRenderState> {

    public WaterHealRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }


    @Override
    public EntityRenderState createRenderState() {
        return new EntityRenderState();
    }
}
