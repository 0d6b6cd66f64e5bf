/*
 * Runs the shared loader start checks on NeoForge, starting from the mod's NeoForge entry class,
 * and adds two NeoForge-only checks. The bend fluids must be tied to their registered fluid types.
 * A mod instance built for a dedicated server must register no entity renderer when the renderer
 * event is posted on its bus.
 */
package com.milelor.waterbending.host;

import com.milelor.waterbending.init.ModFluids;
import com.milelor.waterbending.neoforge.WaterBendingNeoForge;

import host.NeoForgeLauncher;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

class NeoForgeStartTest extends LoaderStartTest {

    @BeforeAll
    static void start() throws Exception {
        // Starts NeoForge with the mod's entry class, named here, once for every test in this
        // class.
        loader = NeoForgeLauncher.load("com.milelor.waterbending.neoforge.WaterBendingNeoForge");
    }

    @Override
    long registeredPayloadTypes() {
        // Takes the count from the registrar instead of scanning compiled classes as the Fabric
        // test does.
        return PayloadRegistrar.registeredCount();
    }

    @Test
    void theBendFluidsCarryTheirOwnFluidTypes() {
        // Exactly two fluid types in the namespace, and each fluid must return the very instance
        // registered as its type.
        assertEquals(2, count(NeoForgeRegistries.FLUID_TYPES));
        assertSame(ModFluids.BEND_WATER_TYPE.get(), ModFluids.BEND_WATER_SOURCE.get().getFluidType());
        assertSame(ModFluids.BEND_TRAIL_WATER_TYPE.get(), ModFluids.BEND_TRAIL_WATER_FLOWING.get().getFluidType());
    }

    @Test
    void onADedicatedServerTheModListensToNoClientEvent() {
        // A fresh bus, separate from the running game's bus, so it holds only the listeners that
        // this dedicated-server construction adds.
        IEventBus serverBus = BusBuilder.builder().build();
        new WaterBendingNeoForge(serverBus, Dist.DEDICATED_SERVER);
        List<EntityType<?>> rendered = new ArrayList<>();
        // The anonymous event records every renderer registration made during the post; an empty
        // list means nothing registered renderers on this side.
        serverBus.post(new EntityRenderersEvent.RegisterRenderers() {
            @Override
            public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
                rendered.add(type);
            }
        });
        assertEquals(List.of(), rendered);
    }
}

