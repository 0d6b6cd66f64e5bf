/*
 * Registers the mod's custom network payloads with NeoForge under one versioned channel, pairing
 * each payload's TYPE with its STREAM_CODEC and a handler lambda. Most entries are server-bound.
 * The client sends a payload, NeoForge decodes it, and the lambda queues a call to the matching
 * static method on ServerPayloadHandler, passing the payload and the sending player. The one
 * client-bound payload here carries ball counts, sizes and damage to the client, where they are
 * copied into ClientBallInventory. The registration method runs as a listener for the
 * payload-registration event on the mod bus, and the mod constructor subscribes it before that
 * event fires.
 */
package com.milelor.waterbending.neoforge;

import com.milelor.waterbending.client.ClientBallInventory;
import com.milelor.waterbending.network.BallInventorySyncPayload;
import com.milelor.waterbending.network.GenerateBuildingPayload;
import com.milelor.waterbending.network.GenerateCityPayload;
import com.milelor.waterbending.network.MegaTornadoPayload;
import com.milelor.waterbending.network.ServerPayloadHandler;
import com.milelor.waterbending.network.SphereRingPayload;
import com.milelor.waterbending.network.SphereRingStrikePayload;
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
import com.milelor.waterbending.network.WaterVWallPayload;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Holds no state; all the work happens in the single static registration method.
 */
public class NeoForgeNetworking {
    /**
     * Invoked by the mod event bus with the event whose registrar accepts payload definitions.
     * NeoForge only takes these definitions while this event is being dispatched, so the listener
     * has to be subscribed during mod construction.
     */
    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // Every payload below shares the "waterbending" namespace and the version string "1.0".
        // NeoForge compares this version between client and server when they connect, so the
        // string should change whenever a codec's wire format changes.
        PayloadRegistrar r = event.registrar("waterbending").versioned("1.0");

        // Server-bound
        r.playToServer(WaterBendPayload.TYPE, WaterBendPayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> ServerPayloadHandler.handleBend(p, (ServerPlayer) ctx.player())));

        // Server-bound handlers all follow one shape. The payload p arrives decoded off the
        // network thread, and enqueueWork defers the call onto the server's main thread, where
        // world and entity state are changed. ctx.player() is cast to ServerPlayer because a
        // play-to-server payload is received on the server from a connected player.
        r.playToServer(WaterBendReleasePayload.TYPE, WaterBendReleasePayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> ServerPayloadHandler.handleRelease(p, (ServerPlayer) ctx.player())));

        // The decoded payload is passed on as it is. Reading its fields and acting on their values
        // happens inside the ServerPayloadHandler method, not in this lambda.
        r.playToServer(WaterClearPayload.TYPE, WaterClearPayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> ServerPayloadHandler.handleClear(p, (ServerPlayer) ctx.player())));

        r.playToServer(WaterRingPayload.TYPE, WaterRingPayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> ServerPayloadHandler.handleRing(p, (ServerPlayer) ctx.player())));

        r.playToServer(WaterRingDismissPayload.TYPE, WaterRingDismissPayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> ServerPayloadHandler.handleRingDismiss(p, (ServerPlayer) ctx.player())));

        r.playToServer(WaterRingCombatModePayload.TYPE, WaterRingCombatModePayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> ServerPayloadHandler.handleRingCombatMode(p, (ServerPlayer) ctx.player())));

        r.playToServer(WaterSurfPayload.TYPE, WaterSurfPayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> ServerPayloadHandler.handleSurf(p, (ServerPlayer) ctx.player())));

        r.playToServer(WaterSurfStopPayload.TYPE, WaterSurfStopPayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> ServerPayloadHandler.handleSurfStop(p, (ServerPlayer) ctx.player())));

        r.playToServer(WaterPartPayload.TYPE, WaterPartPayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> ServerPayloadHandler.handlePart(p, (ServerPlayer) ctx.player())));

        r.playToServer(WaterPartEvenPayload.TYPE, WaterPartEvenPayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> ServerPayloadHandler.handlePartEven(p, (ServerPlayer) ctx.player())));

        r.playToServer(WaterVWallPayload.TYPE, WaterVWallPayload.STREAM_CODEC,
                (p, ctx) -> { });

        r.playToServer(WaterHealPayload.TYPE, WaterHealPayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> ServerPayloadHandler.handleHeal(p, (ServerPlayer) ctx.player())));

        r.playToServer(WaterHealStopPayload.TYPE, WaterHealStopPayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> ServerPayloadHandler.handleHealStop(p, (ServerPlayer) ctx.player())));

        // The order of these registrations does not decide dispatch. Each incoming payload is
        // matched to its entry by its TYPE id, and the queued work then runs on the server thread.
        r.playToServer(WaterBallFirePayload.TYPE, WaterBallFirePayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> ServerPayloadHandler.handleBallFire(p, (ServerPlayer) ctx.player())));

        r.playToServer(WaterBallRecallPayload.TYPE, WaterBallRecallPayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> ServerPayloadHandler.handleBallRecall(p, (ServerPlayer) ctx.player())));

        r.playToServer(WaterBallSplitPayload.TYPE, WaterBallSplitPayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> ServerPayloadHandler.handleBallSplit(p, (ServerPlayer) ctx.player())));

        // Handler names do not always repeat the payload name. This homing-fire payload goes to
        // handleHomingFire, and further down SphereRingStrikePayload goes to handleRingStrike, so
        // trace a payload by its type rather than by a guessed method name.
        r.playToServer(WaterBallHomingFirePayload.TYPE, WaterBallHomingFirePayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> ServerPayloadHandler.handleHomingFire(p, (ServerPlayer) ctx.player())));

        r.playToServer(WaterDualRecallPayload.TYPE, WaterDualRecallPayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> ServerPayloadHandler.handleDualRecall(p, (ServerPlayer) ctx.player())));

        r.playToServer(WaterCompressPayload.TYPE, WaterCompressPayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> ServerPayloadHandler.handleCompress(p, (ServerPlayer) ctx.player())));

        r.playToServer(WaterCompressFirePayload.TYPE, WaterCompressFirePayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> ServerPayloadHandler.handleCompressFire(p, (ServerPlayer) ctx.player())));

        // Each tornado action, and MegaTornadoPayload below, is its own payload type with its own
        // codec and its own handler method. A new action therefore needs a new entry here as well
        // as a new handler method.
        r.playToServer(WaterTornadoPayload.TYPE, WaterTornadoPayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> ServerPayloadHandler.handleTornado(p, (ServerPlayer) ctx.player())));

        r.playToServer(WaterTornadoStopPayload.TYPE, WaterTornadoStopPayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> ServerPayloadHandler.handleTornadoStop(p, (ServerPlayer) ctx.player())));

        r.playToServer(WaterTornadoAscendPayload.TYPE, WaterTornadoAscendPayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> ServerPayloadHandler.handleTornadoAscend(p, (ServerPlayer) ctx.player())));

        r.playToServer(WaterTornadoBlastPayload.TYPE, WaterTornadoBlastPayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> ServerPayloadHandler.handleTornadoBlast(p, (ServerPlayer) ctx.player())));

        r.playToServer(WaterTornadoWavePayload.TYPE, WaterTornadoWavePayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> ServerPayloadHandler.handleTornadoWave(p, (ServerPlayer) ctx.player())));

        r.playToServer(MegaTornadoPayload.TYPE, MegaTornadoPayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> ServerPayloadHandler.handleMegaTornado(p, (ServerPlayer) ctx.player())));

        // Sphere grab, release, slam, blast and air bubble are separate payload types rather than
        // one payload with a mode field, so each one has its own registration line.
        r.playToServer(WaterSpherePayload.TYPE, WaterSpherePayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> ServerPayloadHandler.handleSphere(p, (ServerPlayer) ctx.player())));

        r.playToServer(WaterSphereGrabPayload.TYPE, WaterSphereGrabPayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> ServerPayloadHandler.handleSphereGrab(p, (ServerPlayer) ctx.player())));

        r.playToServer(WaterSphereReleasePayload.TYPE, WaterSphereReleasePayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> ServerPayloadHandler.handleSphereRelease(p, (ServerPlayer) ctx.player())));

        r.playToServer(WaterSphereSlamPayload.TYPE, WaterSphereSlamPayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> ServerPayloadHandler.handleSphereSlam(p, (ServerPlayer) ctx.player())));

        r.playToServer(WaterSphereBlastPayload.TYPE, WaterSphereBlastPayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> ServerPayloadHandler.handleSphereBlast(p, (ServerPlayer) ctx.player())));

        r.playToServer(WaterSphereAirBubblePayload.TYPE, WaterSphereAirBubblePayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> ServerPayloadHandler.handleSphereAirBubble(p, (ServerPlayer) ctx.player())));

        r.playToServer(SphereRingPayload.TYPE, SphereRingPayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> ServerPayloadHandler.handleSphereRing(p, (ServerPlayer) ctx.player())));

        r.playToServer(SphereRingStrikePayload.TYPE, SphereRingStrikePayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> ServerPayloadHandler.handleRingStrike(p, (ServerPlayer) ctx.player())));

        // The building and city generation requests travel the same path as the bending actions:
        // they are decoded, queued to the server thread, and handed with the sender to
        // ServerPayloadHandler.
        r.playToServer(GenerateBuildingPayload.TYPE, GenerateBuildingPayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> ServerPayloadHandler.handleGenerateBuilding(p, (ServerPlayer) ctx.player())));

        // This is the last server-bound entry. The client-bound registration after it uses
        // playToClient, and its lambda unpacks the five synced values from the payload and passes
        // them to ClientBallInventory.update on the client's main thread.
        r.playToServer(GenerateCityPayload.TYPE, GenerateCityPayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> ServerPayloadHandler.handleGenerateCity(p, (ServerPlayer) ctx.player())));

        // Client-bound
        r.playToClient(BallInventorySyncPayload.TYPE, BallInventorySyncPayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(() ->
                        ClientBallInventory.update(p.leftCount(), p.rightCount(), p.leftSize(), p.rightSize(), p.damage())));
    }
}
