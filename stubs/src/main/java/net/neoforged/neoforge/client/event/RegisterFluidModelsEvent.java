// Stand-in for NeoForge's RegisterFluidModelsEvent: the mod-bus event where fluid models are registered.
package net.neoforged.neoforge.client.event;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.renderer.block.FluidModel;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.bus.api.Event;

import org.jetbrains.annotations.Nullable;

public class RegisterFluidModelsEvent extends Event {
    private static final Map<Fluid, FluidModel.Unbaked> MODELS = new HashMap<>();

    @SafeVarargs
    public final void register(FluidModel.Unbaked model, Supplier<? extends Fluid>... fluids) {
        for (Supplier<? extends Fluid> fluid : fluids) MODELS.put(fluid.get(), model);
    }

    @Nullable
    public static FluidModel.Unbaked get(Fluid fluid) { return MODELS.get(fluid); }
}
