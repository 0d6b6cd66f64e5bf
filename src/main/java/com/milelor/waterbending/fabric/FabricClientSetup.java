/*
 * Registers the client-side visuals for the mod's water content on Fabric: a renderer factory for
 * each custom entity type, a fixed tint for the tornado water block, and one shared still/flow
 * model for the two custom fluids. The three static methods keep no state and do not depend on
 * each other. The client initializer calls each of them once at startup. Each method reads its
 * entity, block or fluid through get(), so those entries must already be registered.
 */
package com.milelor.waterbending.fabric;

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

import net.fabricmc.fabric.api.client.render.fluid.v1.FluidRenderingRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.BlockColorRegistry;
import net.minecraft.client.color.block.BlockTintSources;
import net.minecraft.client.renderer.block.FluidModel;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

public class FabricClientSetup {
    
    /**
     * Binds each of the six entity types to its renderer constructor. Only the factory is stored
     * here; no renderer is constructed during this call.
     */
    public static void registerRenderers() {
        EntityRenderers.register(ModEntities.WATER_STREAM.get(), WaterStreamRenderer::new);
        EntityRenderers.register(ModEntities.WATER_PROJECTILE.get(), WaterProjectileRenderer::new);
        EntityRenderers.register(ModEntities.WATER_HEAL.get(), WaterHealRenderer::new);
        EntityRenderers.register(ModEntities.WATER_SPHERE.get(), WaterSphereRenderer::new);
        EntityRenderers.register(ModEntities.WATER_TORNADO.get(), WaterTornadoRenderer::new);
        EntityRenderers.register(ModEntities.MEGA_TORNADO.get(), MegaTornadoRenderer::new);
    }
    
    // TORNADO_WATER_BLOCK 使用默认水蓝色 (WATER_COLOR = 0x3f76e4)
    public static void registerColorProviders() {
        // A constant tint source gives the block the same colour at every position, instead of
        // varying by biome like vanilla water.
        BlockColorRegistry.register(List.of(BlockTintSources.constant(0x3f76e4)), new Block[]{ModBlocks.TORNADO_WATER_BLOCK.get()});
    }
    
    // 注册自定义流体着色
    public static void registerFluidRendering() {
        Identifier stillTexture = Identifier.withDefaultNamespace("block/water_still");
        Identifier flowTexture = Identifier.withDefaultNamespace("block/water_flow");
        
        Material stillMaterial = new Material(stillTexture, true);
        Material flowMaterial = new Material(flowTexture, true);
        
        // Both fluid pairs share this one model, which reuses the vanilla water textures with the
        // same constant blue as the tornado block so the two look alike.
        var fluidModel = new FluidModel.Unbaked(
                stillMaterial,
                flowMaterial,
                null,
                BlockTintSources.constant(0x3f76e4)
        );
        
        // The source and flowing forms are registered together, so each fluid's flowing variant
        // renders with the same model as its source.
        FluidRenderingRegistry.register(ModFluids.BEND_WATER_SOURCE.get(), ModFluids.BEND_WATER_FLOWING.get(), fluidModel);
        FluidRenderingRegistry.register(ModFluids.BEND_TRAIL_WATER_SOURCE.get(), ModFluids.BEND_TRAIL_WATER_FLOWING.get(), fluidModel);
    }
}
