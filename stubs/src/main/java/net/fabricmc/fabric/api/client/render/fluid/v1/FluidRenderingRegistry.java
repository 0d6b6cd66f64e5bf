// Stand-in for Fabric API's FluidRenderingRegistry: keeps the fluid model registered for each
// still and flowing fluid.
package net.fabricmc.fabric.api.client.render.fluid.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.block.FluidModel;
import net.minecraft.world.level.material.Fluid;

import org.jetbrains.annotations.Nullable;

public final class FluidRenderingRegistry {
    private static final Map<Fluid, FluidModel.Unbaked> MODELS = new HashMap<>();

    private FluidRenderingRegistry() {}

    public static void register(Fluid still, Fluid flowing, FluidModel.Unbaked model) {
        MODELS.put(still, model);
        MODELS.put(flowing, model);
    }

    @Nullable
    public static FluidModel.Unbaked get(Fluid fluid) { return MODELS.get(fluid); }
}
