package com.milelor.waterbending.host;

import com.milelor.waterbending.init.ModFluids;

import host.NeoForgeLauncher;

import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

class NeoForgeStartTest extends LoaderStartTest {

    @BeforeAll
    static void start() throws Exception {
        loader = NeoForgeLauncher.load("com.milelor.waterbending.neoforge.WaterBendingNeoForge");
    }

    @Override
    long registeredPayloadTypes() {
        return PayloadRegistrar.registeredCount();
    }

    @Test
    void theBendFluidsCarryTheirOwnFluidTypes() {
        assertEquals(2, count(NeoForgeRegistries.FLUID_TYPES));
        assertSame(ModFluids.BEND_WATER_TYPE.get(), ModFluids.BEND_WATER_SOURCE.get().getFluidType());
        assertSame(ModFluids.BEND_TRAIL_WATER_TYPE.get(), ModFluids.BEND_TRAIL_WATER_FLOWING.get().getFluidType());
    }
}
