/*
 * Runs the shared client tests on NeoForge, loading the game once with the mod's NeoForge entry
 * class named, and reads tints and fluid models back from the colour-handler and fluid-model
 * registration events.
 */
package com.milelor.waterbending.client;

import host.NeoForgeLauncher;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterFluidModelsEvent;

import org.junit.jupiter.api.BeforeAll;

class NeoForgeClientTest extends ClientStartTest {

    NeoForgeClientTest() throws Exception {
    }

    @BeforeAll
    static void start() throws Exception {
        loader = NeoForgeLauncher.load("com.milelor.waterbending.neoforge.WaterBendingNeoForge");
    }

    @Override
    Object tintOf(Block block) {
        return RegisterColorHandlersEvent.BlockTintSources.get(block);
    }

    @Override
    Object fluidModelOf(Fluid fluid) {
        return RegisterFluidModelsEvent.get(fluid);
    }
}
