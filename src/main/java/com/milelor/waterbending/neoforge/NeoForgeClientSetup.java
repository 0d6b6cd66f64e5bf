/*
 * Registers client-side rendering for the mod's entities, the tornado water block and its two
 * custom fluids. Each of the three static methods takes one NeoForge registration event and passes
 * it everything for its category. The methods share no state and do not depend on each other's
 * order. The same opaque blue colour value is used both as the block tint and as the fluid tint,
 * so the block and the fluids are drawn in the same colour.
 */
package com.milelor.waterbending.neoforge;

import com.milelor.waterbending.ModEntities;
import com.milelor.waterbending.client.renderer.MegaTornadoRenderer;
import com.milelor.waterbending.client.renderer.WaterHealRenderer;
import com.milelor.waterbending.client.renderer.WaterProjectileRenderer;
import com.milelor.waterbending.client.renderer.WaterSphereRenderer;
import com.milelor.waterbending.client.renderer.WaterStreamRenderer;
import com.milelor.waterbending.client.renderer.WaterTornadoRenderer;
import com.milelor.waterbending.init.ModBlocks;
import com.milelor.waterbending.init.ModFluids;

import java.util.List;

import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.renderer.block.FluidModel;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterFluidModelsEvent;
import net.neoforged.neoforge.client.fluid.FluidTintSources;

public class NeoForgeClientSetup {

    /** Enregistre les renderers d'entités client. */
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each entity type is read with get() inside the event rather than when the class loads.
        // Each renderer's constructor reference serves as the factory the event calls to build
        // that renderer.
        event.registerEntityRenderer(ModEntities.WATER_STREAM.get(),     WaterStreamRenderer::new);
        event.registerEntityRenderer(ModEntities.WATER_PROJECTILE.get(),  WaterProjectileRenderer::new);
        event.registerEntityRenderer(ModEntities.WATER_HEAL.get(),        WaterHealRenderer::new);
        event.registerEntityRenderer(ModEntities.WATER_SPHERE.get(),      WaterSphereRenderer::new);
        event.registerEntityRenderer(ModEntities.WATER_TORNADO.get(),     WaterTornadoRenderer::new);
        event.registerEntityRenderer(ModEntities.MEGA_TORNADO.get(),      MegaTornadoRenderer::new);
    }

    /** Enregistre la teinte constante bleu eau du TornadoWaterBlock. */
    public static void registerColorHandlers(RegisterColorHandlersEvent.BlockTintSources event) {
        // The lambda ignores the block state, so every state of the block gets the same colour.
        // The value is ARGB, and its leading FF byte means full opacity.
        BlockTintSource constantWaterTint = state -> 0xFF3F76E4; // bleu eau constant
        // The list holds a single tint source, and it is registered only for the tornado water
        // block.
        event.register(
            List.of(constantWaterTint),
            ModBlocks.TORNADO_WATER_BLOCK.get()
        );
    }

    /** Enregistre le rendu des fluides. */
    public static void registerFluidModels(RegisterFluidModelsEvent event) {
        // Utilise les sprites eau vanilla par référence MC
        FluidModel.Unbaked waterModel = new FluidModel.Unbaked(
                new Material(Identifier.withDefaultNamespace("block/water_still"),   true),
                new Material(Identifier.withDefaultNamespace("block/water_flow"),    true),
                new Material(Identifier.withDefaultNamespace("block/water_overlay")),
                FluidTintSources.constant(0xFF3F76E4)
        );
        // One unbaked model instance is registered for the source and flowing forms of both fluid
        // pairs, so trail water renders exactly like bend water. Giving the trail fluid its own
        // look needs a separate FluidModel.Unbaked.
        event.register(waterModel, ModFluids.BEND_WATER_SOURCE,       ModFluids.BEND_WATER_FLOWING);
        // Eau de traînée : même rendu eau
        event.register(waterModel, ModFluids.BEND_TRAIL_WATER_SOURCE, ModFluids.BEND_TRAIL_WATER_FLOWING);
    }
}
