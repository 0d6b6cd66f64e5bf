package com.milelor.waterbending.neoforge;

import com.milelor.waterbending.WaterBendingConstants;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;

@Mod("waterbending")
public class WaterBendingNeoForge {

    /**
     * NeoForge builds this class once, when the mod loads, and passes it the mod event bus and
     * the side it runs on. Registration must happen here, before those registry and setup events
     * fire.
     */
    public WaterBendingNeoForge(IEventBus modEventBus, Dist dist) {
        // Deferred registries must be attached before listeners are added, so the registry events
        // find the entries.
        NeoForgeRegistration.init(modEventBus);
        modEventBus.addListener(this::commonSetup);
        modEventBus.addListener(NeoForgeNetworking::registerPayloads);
        // Client-only event types are not even named on a dedicated server, which lacks them.
        if (dist == Dist.CLIENT) {
            modEventBus.addListener(NeoForgeClientSetup::registerRenderers);
            modEventBus.addListener(NeoForgeClientSetup::registerColorHandlers);
            modEventBus.addListener(NeoForgeClientSetup::registerFluidModels);
        }
        // Client event hooks are added only when FMLClientSetupEvent fires, which means they stay
        // off dedicated servers.
        modEventBus.addListener((FMLClientSetupEvent e) -> NeoForgeEvents.registerClientEvents());

        WaterBendingConstants.LOGGER.info("Water Bending mod initializing (NeoForge)!");
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // Server-side game events are hooked during common setup, so they run on both clients and
        // dedicated servers.
        NeoForgeEvents.registerServerEvents();
    }
}
