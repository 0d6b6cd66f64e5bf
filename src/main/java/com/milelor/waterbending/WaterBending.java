/*
 * Entry point for the waterbending mod, run once when the mod loader builds it with the mod event
 * bus and the running side. The constructor attaches the mod's deferred registries and lifecycle
 * listeners; the registries hold fluids, blocks, items, entities, creative tabs, structure pieces
 * and structure types. Common setup then hooks the ability handlers' server-tick and damage
 * listeners onto the game bus. Payload registration binds each client-to-server packet to a
 * ServerPayloadHandler method and the one server-to-client packet to ClientBallInventory. On the
 * client only, the two custom fluid types get water textures and a tint.
 */
package com.milelor.waterbending;

import com.mojang.logging.LogUtils;
import com.milelor.waterbending.client.ClientBallInventory;
import com.milelor.waterbending.client.WaterBendingClient;
import com.milelor.waterbending.command.PlaceStructureCommand;
import com.milelor.waterbending.entity.WaterHealHandler;
import com.milelor.waterbending.entity.WaterPartEvenHandler;
import com.milelor.waterbending.entity.WaterPartHandler;
import com.milelor.waterbending.entity.WaterSphereHandler;
import com.milelor.waterbending.entity.WaterSurfHandler;
import com.milelor.waterbending.entity.WaterTornadoHandler;
import com.milelor.waterbending.init.ModBlocks;
import com.milelor.waterbending.init.ModFluids;
import com.milelor.waterbending.network.BallInventorySyncPayload;
import com.milelor.waterbending.network.ServerPayloadHandler;
import com.milelor.waterbending.network.WaterBallFirePayload;
import com.milelor.waterbending.network.WaterBallHomingFirePayload;
import com.milelor.waterbending.network.WaterBallRecallPayload;
import com.milelor.waterbending.network.WaterBallSplitPayload;
import com.milelor.waterbending.network.WaterBendPayload;
import com.milelor.waterbending.network.WaterBendReleasePayload;
import com.milelor.waterbending.network.WaterClearPayload;
import com.milelor.waterbending.network.WaterCompressFirePayload;
import com.milelor.waterbending.network.WaterCompressPayload;
import com.milelor.waterbending.network.WaterDualRecallPayload;
import com.milelor.waterbending.network.WaterHealPayload;
import com.milelor.waterbending.network.WaterHealStopPayload;
import com.milelor.waterbending.network.WaterPartEvenPayload;
import com.milelor.waterbending.network.WaterPartPayload;
import com.milelor.waterbending.network.WaterRingCombatModePayload;
import com.milelor.waterbending.network.WaterRingDismissPayload;
import com.milelor.waterbending.network.WaterRingPayload;
import com.milelor.waterbending.network.WaterSphereAirBubblePayload;
import com.milelor.waterbending.network.WaterSphereBlastPayload;
import com.milelor.waterbending.network.WaterSphereGrabPayload;
import com.milelor.waterbending.network.WaterSpherePayload;
import com.milelor.waterbending.network.WaterSphereReleasePayload;
import com.milelor.waterbending.network.WaterSphereSlamPayload;
import com.milelor.waterbending.network.WaterSurfPayload;
import com.milelor.waterbending.network.WaterSurfStopPayload;
import com.milelor.waterbending.network.WaterTornadoAscendPayload;
import com.milelor.waterbending.network.WaterTornadoBlastPayload;
import com.milelor.waterbending.network.WaterTornadoPayload;
import com.milelor.waterbending.network.WaterTornadoStopPayload;
import com.milelor.waterbending.network.WaterTornadoWavePayload;
import com.milelor.waterbending.worldgen.ModStructurePieces;
import com.milelor.waterbending.worldgen.ModStructures;

import net.minecraft.resources.Identifier;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.slf4j.Logger;

@Mod("waterbending")
public class WaterBending {

    public static final String MODID = "waterbending";
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * The loader passes in the mod bus and the side, so the same class runs on both clients and
     * dedicated servers.
     */
    public WaterBending(IEventBus modEventBus, Dist dist) {
        // Deferred registers only take effect if attached to the mod bus here, before the registry
        // events fire; the order of these calls decides nothing.
        ModFluids.register(modEventBus);
        ModBlocks.register(modEventBus);
        ModItems.ITEMS.register(modEventBus);
        ModEntities.ENTITY_TYPES.register(modEventBus);
        ModCreativeTabs.CREATIVE_TABS.register(modEventBus);

        // Structure piece and structure type registries
        ModStructurePieces.PIECE_TYPES.register(modEventBus);
        ModStructures.STRUCTURE_TYPES.register(modEventBus);

        // Both listeners go on the mod bus; the handlers' parameter types select which lifecycle
        // event each one receives.
        modEventBus.addListener(this::commonSetup);
        modEventBus.addListener(this::registerPayloads);
        // Client-only event types are not even named on a dedicated server, which lacks them.
        if (dist == Dist.CLIENT) {
            // Fluid render extensions exist only on the client, so this listener is attached
            // inside the side check.
            modEventBus.addListener(this::registerClientExtensions);

            // The explicit parameter type on the lambda tells the bus which event to deliver; one
            // listener registers the general renderers and then the heal renderer.
            modEventBus.addListener((EntityRenderersEvent.RegisterRenderers e) -> {
                WaterBendingClient.registerRenderers(e);
                WaterBendingClient.registerHealRenderer(e);
            });
        }

        // The client setup event is fired only on the client, so on a dedicated server this lambda
        // is never invoked.
        modEventBus.addListener((FMLClientSetupEvent e) -> WaterBendingClient.registerClientEvents());

        // Structure placement command
        NeoForge.EVENT_BUS.addListener((RegisterCommandsEvent e) ->
                PlaceStructureCommand.register(e.getDispatcher()));

        LOGGER.info("Water Bending mod initializing!");
    }

    /**
     * Tick and damage listeners go on the game bus rather than the mod bus because those events
     * belong to the running world; attaching them here means they are live only after common setup
     * has run.
     */
    private void commonSetup(FMLCommonSetupEvent event) {
        // Each handler's static onServerTick runs on every server tick, so the ability state it
        // keeps advances once per tick.
        NeoForge.EVENT_BUS.addListener(WaterSurfHandler::onServerTick);
        NeoForge.EVENT_BUS.addListener(WaterHealHandler::onServerTick);
        NeoForge.EVENT_BUS.addListener(WaterPartHandler::onServerTick);
        NeoForge.EVENT_BUS.addListener(WaterPartEvenHandler::onServerTick);
        NeoForge.EVENT_BUS.addListener(WaterTornadoHandler::onServerTick);
        NeoForge.EVENT_BUS.addListener(WaterSphereHandler::onServerTick);
        // The sphere handler is the only one here with a second listener, which reacts to player
        // damage as well as ticks.
        NeoForge.EVENT_BUS.addListener(WaterSphereHandler::onPlayerDamage);
    }

    /**
     * Every payload type must be registered before a connection is made; each playToServer pairs a
     * type id and stream codec with the server-side method that runs when a client sends it.
     */
    private void registerPayloads(RegisterPayloadHandlersEvent event) {
        // The version string is tied to this namespace; client and server both register it, so it
        // must change on both sides whenever any payload's wire format changes.
        PayloadRegistrar r = event.registrar(MODID).versioned("1.0");

        // Bending start and release packets come first; the handler method named on each line is
        // the only server code that sees that packet type.
        r.playToServer(WaterBendPayload.TYPE, WaterBendPayload.STREAM_CODEC, ServerPayloadHandler::handleBend);
        r.playToServer(WaterBendReleasePayload.TYPE, WaterBendReleasePayload.STREAM_CODEC, ServerPayloadHandler::handleRelease);
        r.playToServer(WaterRingPayload.TYPE, WaterRingPayload.STREAM_CODEC, ServerPayloadHandler::handleRing);
        r.playToServer(WaterRingDismissPayload.TYPE, WaterRingDismissPayload.STREAM_CODEC, ServerPayloadHandler::handleRingDismiss);
        r.playToServer(WaterClearPayload.TYPE, WaterClearPayload.STREAM_CODEC, ServerPayloadHandler::handleClear);
        r.playToServer(WaterSurfPayload.TYPE, WaterSurfPayload.STREAM_CODEC, ServerPayloadHandler::handleSurf);
        r.playToServer(WaterPartPayload.TYPE, WaterPartPayload.STREAM_CODEC, ServerPayloadHandler::handlePart);
        r.playToServer(WaterPartEvenPayload.TYPE, WaterPartEvenPayload.STREAM_CODEC, ServerPayloadHandler::handlePartEven);
        r.playToServer(WaterSurfStopPayload.TYPE, WaterSurfStopPayload.STREAM_CODEC, ServerPayloadHandler::handleSurfStop);
        r.playToServer(WaterHealPayload.TYPE, WaterHealPayload.STREAM_CODEC, ServerPayloadHandler::handleHeal);
        r.playToServer(WaterHealStopPayload.TYPE, WaterHealStopPayload.STREAM_CODEC, ServerPayloadHandler::handleHealStop);
        // These packets drive ball recall, combat mode, firing, splitting, homing fire and
        // compression, all routed to the same ServerPayloadHandler.
        r.playToServer(WaterBallRecallPayload.TYPE, WaterBallRecallPayload.STREAM_CODEC, ServerPayloadHandler::handleBallRecall);
        r.playToServer(WaterRingCombatModePayload.TYPE, WaterRingCombatModePayload.STREAM_CODEC, ServerPayloadHandler::handleRingCombatMode);
        r.playToServer(WaterBallFirePayload.TYPE, WaterBallFirePayload.STREAM_CODEC, ServerPayloadHandler::handleBallFire);
        r.playToServer(WaterBallSplitPayload.TYPE, WaterBallSplitPayload.STREAM_CODEC, ServerPayloadHandler::handleBallSplit);
        r.playToServer(WaterDualRecallPayload.TYPE, WaterDualRecallPayload.STREAM_CODEC, ServerPayloadHandler::handleDualRecall);
        r.playToServer(WaterBallHomingFirePayload.TYPE, WaterBallHomingFirePayload.STREAM_CODEC, ServerPayloadHandler::handleHomingFire);
        r.playToServer(WaterCompressPayload.TYPE, WaterCompressPayload.STREAM_CODEC, ServerPayloadHandler::handleCompress);
        r.playToServer(WaterCompressFirePayload.TYPE, WaterCompressFirePayload.STREAM_CODEC, ServerPayloadHandler::handleCompressFire);
        // Tornado (client→server)
        r.playToServer(WaterTornadoPayload.TYPE, WaterTornadoPayload.STREAM_CODEC, ServerPayloadHandler::handleTornado);
        r.playToServer(WaterTornadoStopPayload.TYPE, WaterTornadoStopPayload.STREAM_CODEC, ServerPayloadHandler::handleTornadoStop);
        r.playToServer(WaterTornadoAscendPayload.TYPE, WaterTornadoAscendPayload.STREAM_CODEC, ServerPayloadHandler::handleTornadoAscend);
        r.playToServer(WaterTornadoBlastPayload.TYPE, WaterTornadoBlastPayload.STREAM_CODEC, ServerPayloadHandler::handleTornadoBlast);
        r.playToServer(WaterTornadoWavePayload.TYPE, WaterTornadoWavePayload.STREAM_CODEC, ServerPayloadHandler::handleTornadoWave);
        // Sphere (client→server)
        r.playToServer(WaterSpherePayload.TYPE, WaterSpherePayload.STREAM_CODEC, ServerPayloadHandler::handleSphere);
        r.playToServer(WaterSphereGrabPayload.TYPE, WaterSphereGrabPayload.STREAM_CODEC, ServerPayloadHandler::handleSphereGrab);
        r.playToServer(WaterSphereReleasePayload.TYPE, WaterSphereReleasePayload.STREAM_CODEC, ServerPayloadHandler::handleSphereRelease);
        r.playToServer(WaterSphereBlastPayload.TYPE, WaterSphereBlastPayload.STREAM_CODEC, ServerPayloadHandler::handleSphereBlast);
        r.playToServer(WaterSphereSlamPayload.TYPE, WaterSphereSlamPayload.STREAM_CODEC, ServerPayloadHandler::handleSphereSlam);
        r.playToServer(WaterSphereAirBubblePayload.TYPE, WaterSphereAirBubblePayload.STREAM_CODEC, ServerPayloadHandler::handleSphereAirBubble);

        // Client-bound: inventory sync → update client-side state cache
        r.playToClient(
            BallInventorySyncPayload.TYPE,
            BallInventorySyncPayload.STREAM_CODEC,
            (payload, ctx) -> ctx.enqueueWork(() ->
                ClientBallInventory.update(
                    payload.leftCount(), payload.rightCount(),
                    payload.leftSize(), payload.rightSize(),
                    payload.damage())
            )
        );
    }

    /**
     * One extension object serves both fluids, so changing its textures or tint changes how both
     * fluids render.
     */
    private void registerClientExtensions(RegisterClientExtensionsEvent event) {
        // The anonymous class overrides only still and flowing textures and the tint; every other
        // client fluid behavior keeps the interface defaults.
        IClientFluidTypeExtensions waterExt = new IClientFluidTypeExtensions() {
            @Override
            public Identifier getStillTexture() {
                // The default namespace points at the base game's own water sprites, so no new
                // textures have to ship with the mod.
                return Identifier.withDefaultNamespace("block/water_still");
            }

            @Override
            public Identifier getFlowingTexture() {
                return Identifier.withDefaultNamespace("block/water_flow");
            }

            @Override
            public int getTintColor() {
                // The value is read as ARGB, so the leading 0xFF byte makes the tint fully opaque
                // and the lower three bytes set its red, green and blue.
                return 0xFF3F76E4;
            }
        };
        // The registry supplier is cast to FluidType because registerFluidType takes that type;
        // the same extension is then applied to the trail water type on the next line.
        event.registerFluidType(waterExt, (FluidType) ModFluids.BEND_WATER_TYPE.get());
        event.registerFluidType(waterExt, (FluidType) ModFluids.BEND_TRAIL_WATER_TYPE.get());
    }

}
