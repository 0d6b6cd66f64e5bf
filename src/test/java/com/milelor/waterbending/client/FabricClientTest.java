/*
 * Runs the shared client tests on Fabric: the game is loaded once through FabricLauncher, and tint
 * and fluid-model lookups go to Fabric's block colour and fluid rendering registries.
 */
package com.milelor.waterbending.client;

import host.FabricLauncher;

import net.fabricmc.fabric.api.client.render.fluid.v1.FluidRenderingRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.BlockColorRegistry;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;

import org.junit.jupiter.api.BeforeAll;

class FabricClientTest extends ClientStartTest {

    FabricClientTest() throws Exception {
    }

    @BeforeAll
    static void start() throws Exception {
        loader = FabricLauncher.load();
    }

    @Override
    Object tintOf(Block block) {
        return BlockColorRegistry.get(block);
    }

    @Override
    Object fluidModelOf(Fluid fluid) {
        return FluidRenderingRegistry.get(fluid);
    }
}
