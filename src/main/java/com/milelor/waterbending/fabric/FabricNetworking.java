/*
 * Wires the mod's custom play-phase packets into Fabric networking. registerServerReceivers first
 * registers a stream codec for each client-to-server payload type and for the one server-to-client
 * type. It then binds one receiver per serverbound type, which forwards the decoded payload and
 * the sending player to the matching static method in ServerPayloadHandler on the server's
 * executor. registerClientReceivers binds the single clientbound receiver, which pushes synced
 * ball counts, sizes and damage into ClientBallInventory on the client's executor. The codec for
 * that clientbound type is registered only inside registerServerReceivers, so that method has to
 * run before registerClientReceivers on a client. No state is kept here; everything goes into
 * Fabric's global registries.
 */
package com.milelor.waterbending.fabric;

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

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

/**
 * Holds no fields and is never instantiated by the code shown; both methods are static and only
 * add entries to Fabric's global payload and receiver registries.
 */
public class FabricNetworking {

    /**
     * Works in two phases: codec registration for every payload type, then receiver binding. The
     * receivers key on the same TYPE constants as the codec lines, so a new payload needs both a
     * codec line here and a receiver line below. Every serverbound type registered here gets
     * exactly one receiver further down.
     */
    public static void registerServerReceivers() {
        // Register payload types
        PayloadTypeRegistry.serverboundPlay().register(WaterBendPayload.TYPE, WaterBendPayload.STREAM_CODEC);
        // serverboundPlay covers packets sent by the client during the play phase. Each
        // STREAM_CODEC fixes the byte layout of its payload, so client and server must use the
        // same codec for a given type.
        PayloadTypeRegistry.serverboundPlay().register(WaterBendReleasePayload.TYPE, WaterBendReleasePayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(WaterClearPayload.TYPE, WaterClearPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(WaterRingPayload.TYPE, WaterRingPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(WaterRingDismissPayload.TYPE, WaterRingDismissPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(WaterRingCombatModePayload.TYPE, WaterRingCombatModePayload.STREAM_CODEC);
        // Start and stop actions, such as surf and surf stop here or heal and heal stop below, are
        // separate payload types with separate codecs rather than one payload carrying a flag.
        PayloadTypeRegistry.serverboundPlay().register(WaterSurfPayload.TYPE, WaterSurfPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(WaterSurfStopPayload.TYPE, WaterSurfStopPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(WaterPartPayload.TYPE, WaterPartPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(WaterPartEvenPayload.TYPE, WaterPartEvenPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(WaterVWallPayload.TYPE, WaterVWallPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(WaterHealPayload.TYPE, WaterHealPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(WaterHealStopPayload.TYPE, WaterHealStopPayload.STREAM_CODEC);
        // The ball actions (fire, recall, split, homing fire, dual recall) each have their own
        // type, so each reaches its own handler without any branching in this class.
        PayloadTypeRegistry.serverboundPlay().register(WaterBallFirePayload.TYPE, WaterBallFirePayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(WaterBallRecallPayload.TYPE, WaterBallRecallPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(WaterBallSplitPayload.TYPE, WaterBallSplitPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(WaterBallHomingFirePayload.TYPE, WaterBallHomingFirePayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(WaterDualRecallPayload.TYPE, WaterDualRecallPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(WaterCompressPayload.TYPE, WaterCompressPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(WaterCompressFirePayload.TYPE, WaterCompressFirePayload.STREAM_CODEC);
        // The tornado family, including MegaTornadoPayload, takes the same registration and
        // dispatch path despite the different name prefix.
        PayloadTypeRegistry.serverboundPlay().register(WaterTornadoPayload.TYPE, WaterTornadoPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(WaterTornadoStopPayload.TYPE, WaterTornadoStopPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(WaterTornadoAscendPayload.TYPE, WaterTornadoAscendPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(WaterTornadoBlastPayload.TYPE, WaterTornadoBlastPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(WaterTornadoWavePayload.TYPE, WaterTornadoWavePayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(MegaTornadoPayload.TYPE, MegaTornadoPayload.STREAM_CODEC);
        // The sphere payloads and the two sphere ring payloads register here and are dispatched
        // one-to-one below.
        PayloadTypeRegistry.serverboundPlay().register(WaterSpherePayload.TYPE, WaterSpherePayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(WaterSphereGrabPayload.TYPE, WaterSphereGrabPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(WaterSphereReleasePayload.TYPE, WaterSphereReleasePayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(WaterSphereSlamPayload.TYPE, WaterSphereSlamPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(WaterSphereBlastPayload.TYPE, WaterSphereBlastPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(WaterSphereAirBubblePayload.TYPE, WaterSphereAirBubblePayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(SphereRingPayload.TYPE, SphereRingPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(SphereRingStrikePayload.TYPE, SphereRingStrikePayload.STREAM_CODEC);
        // The two generate payloads share the serverbound registry with the bending actions and
        // later go through the same player-scoped dispatch.
        PayloadTypeRegistry.serverboundPlay().register(GenerateBuildingPayload.TYPE, GenerateBuildingPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(GenerateCityPayload.TYPE, GenerateCityPayload.STREAM_CODEC);

        // Clientbound: Ball Inventory Sync
        PayloadTypeRegistry.clientboundPlay().register(BallInventorySyncPayload.TYPE, BallInventorySyncPayload.STREAM_CODEC);

        // Register server-side receivers
        ServerPlayNetworking.registerGlobalReceiver(WaterBendPayload.TYPE, (payload, context) ->
                context.server().execute(() -> ServerPayloadHandler.handleBend(payload, context.player())));

        // The callback itself only schedules work. context.server().execute hands the handler call
        // to the server's executor, and context.player() supplies the sending player. This
        // handler's name is shortened to handleRelease, unlike most handlers, which repeat the
        // payload name.
        ServerPlayNetworking.registerGlobalReceiver(WaterBendReleasePayload.TYPE, (payload, context) ->
                context.server().execute(() -> ServerPayloadHandler.handleRelease(payload, context.player())));

        ServerPlayNetworking.registerGlobalReceiver(WaterClearPayload.TYPE, (payload, context) ->
                context.server().execute(() -> ServerPayloadHandler.handleClear(payload, context.player())));

        ServerPlayNetworking.registerGlobalReceiver(WaterRingPayload.TYPE, (payload, context) ->
                context.server().execute(() -> ServerPayloadHandler.handleRing(payload, context.player())));

        ServerPlayNetworking.registerGlobalReceiver(WaterRingDismissPayload.TYPE, (payload, context) ->
                context.server().execute(() -> ServerPayloadHandler.handleRingDismiss(payload, context.player())));

        ServerPlayNetworking.registerGlobalReceiver(WaterRingCombatModePayload.TYPE, (payload, context) ->
                context.server().execute(() -> ServerPayloadHandler.handleRingCombatMode(payload, context.player())));

        // No ordering between a start payload and its stop payload is enforced in this class; each
        // arrives as an independent packet, and any pairing of surf with surf stop is left to the
        // two handlers.
        ServerPlayNetworking.registerGlobalReceiver(WaterSurfPayload.TYPE, (payload, context) ->
                context.server().execute(() -> ServerPayloadHandler.handleSurf(payload, context.player())));

        ServerPlayNetworking.registerGlobalReceiver(WaterSurfStopPayload.TYPE, (payload, context) ->
                context.server().execute(() -> ServerPayloadHandler.handleSurfStop(payload, context.player())));

        ServerPlayNetworking.registerGlobalReceiver(WaterPartPayload.TYPE, (payload, context) ->
                context.server().execute(() -> ServerPayloadHandler.handlePart(payload, context.player())));

        ServerPlayNetworking.registerGlobalReceiver(WaterPartEvenPayload.TYPE, (payload, context) ->
                context.server().execute(() -> ServerPayloadHandler.handlePartEven(payload, context.player())));

        // This is the only serverbound type whose callback schedules nothing. The payload is still
        // decoded through the codec registered above, then dropped, and ServerPayloadHandler is
        // never called for it.
        ServerPlayNetworking.registerGlobalReceiver(WaterVWallPayload.TYPE, (payload, context) -> {
            // Received but ignored
        });

        // Heal and heal stop dispatch to two separate handlers, following the same pattern as
        // surf.
        ServerPlayNetworking.registerGlobalReceiver(WaterHealPayload.TYPE, (payload, context) ->
                context.server().execute(() -> ServerPayloadHandler.handleHeal(payload, context.player())));

        ServerPlayNetworking.registerGlobalReceiver(WaterHealStopPayload.TYPE, (payload, context) ->
                context.server().execute(() -> ServerPayloadHandler.handleHealStop(payload, context.player())));

        // Each ball receiver passes only the payload and player; any ball state the handlers rely
        // on lives outside this class.
        ServerPlayNetworking.registerGlobalReceiver(WaterBallFirePayload.TYPE, (payload, context) ->
                context.server().execute(() -> ServerPayloadHandler.handleBallFire(payload, context.player())));

        ServerPlayNetworking.registerGlobalReceiver(WaterBallRecallPayload.TYPE, (payload, context) ->
                context.server().execute(() -> ServerPayloadHandler.handleBallRecall(payload, context.player())));

        ServerPlayNetworking.registerGlobalReceiver(WaterBallSplitPayload.TYPE, (payload, context) ->
                context.server().execute(() -> ServerPayloadHandler.handleBallSplit(payload, context.player())));

        // The handler name drops the ball part of the payload name, so a search for
        // handleBallHomingFire will not find it.
        ServerPlayNetworking.registerGlobalReceiver(WaterBallHomingFirePayload.TYPE, (payload, context) ->
                context.server().execute(() -> ServerPayloadHandler.handleHomingFire(payload, context.player())));

        ServerPlayNetworking.registerGlobalReceiver(WaterDualRecallPayload.TYPE, (payload, context) ->
                context.server().execute(() -> ServerPayloadHandler.handleDualRecall(payload, context.player())));

        ServerPlayNetworking.registerGlobalReceiver(WaterCompressPayload.TYPE, (payload, context) ->
                context.server().execute(() -> ServerPayloadHandler.handleCompress(payload, context.player())));

        ServerPlayNetworking.registerGlobalReceiver(WaterCompressFirePayload.TYPE, (payload, context) ->
                context.server().execute(() -> ServerPayloadHandler.handleCompressFire(payload, context.player())));

        // Tornado start and stop are dispatched like surf and heal, with no ordering enforced here
        // between the two.
        ServerPlayNetworking.registerGlobalReceiver(WaterTornadoPayload.TYPE, (payload, context) ->
                context.server().execute(() -> ServerPayloadHandler.handleTornado(payload, context.player())));

        ServerPlayNetworking.registerGlobalReceiver(WaterTornadoStopPayload.TYPE, (payload, context) ->
                context.server().execute(() -> ServerPayloadHandler.handleTornadoStop(payload, context.player())));

        ServerPlayNetworking.registerGlobalReceiver(WaterTornadoAscendPayload.TYPE, (payload, context) ->
                context.server().execute(() -> ServerPayloadHandler.handleTornadoAscend(payload, context.player())));

        ServerPlayNetworking.registerGlobalReceiver(WaterTornadoBlastPayload.TYPE, (payload, context) ->
                context.server().execute(() -> ServerPayloadHandler.handleTornadoBlast(payload, context.player())));

        ServerPlayNetworking.registerGlobalReceiver(WaterTornadoWavePayload.TYPE, (payload, context) ->
                context.server().execute(() -> ServerPayloadHandler.handleTornadoWave(payload, context.player())));

        // The payload name lacks the Water prefix, but the handler is reached the same way as
        // every other receiver.
        ServerPlayNetworking.registerGlobalReceiver(MegaTornadoPayload.TYPE, (payload, context) ->
                context.server().execute(() -> ServerPayloadHandler.handleMegaTornado(payload, context.player())));

        // The sphere receivers from here through the air bubble receiver map one payload to one
        // handler with matching names.
        ServerPlayNetworking.registerGlobalReceiver(WaterSpherePayload.TYPE, (payload, context) ->
                context.server().execute(() -> ServerPayloadHandler.handleSphere(payload, context.player())));

        ServerPlayNetworking.registerGlobalReceiver(WaterSphereGrabPayload.TYPE, (payload, context) ->
                context.server().execute(() -> ServerPayloadHandler.handleSphereGrab(payload, context.player())));

        ServerPlayNetworking.registerGlobalReceiver(WaterSphereReleasePayload.TYPE, (payload, context) ->
                context.server().execute(() -> ServerPayloadHandler.handleSphereRelease(payload, context.player())));

        ServerPlayNetworking.registerGlobalReceiver(WaterSphereSlamPayload.TYPE, (payload, context) ->
                context.server().execute(() -> ServerPayloadHandler.handleSphereSlam(payload, context.player())));

        ServerPlayNetworking.registerGlobalReceiver(WaterSphereBlastPayload.TYPE, (payload, context) ->
                context.server().execute(() -> ServerPayloadHandler.handleSphereBlast(payload, context.player())));

        ServerPlayNetworking.registerGlobalReceiver(WaterSphereAirBubblePayload.TYPE, (payload, context) ->
                context.server().execute(() -> ServerPayloadHandler.handleSphereAirBubble(payload, context.player())));

        ServerPlayNetworking.registerGlobalReceiver(SphereRingPayload.TYPE, (payload, context) ->
                context.server().execute(() -> ServerPayloadHandler.handleSphereRing(payload, context.player())));

        // The handler name omits the Sphere prefix of its payload, which is the other mismatch
        // besides release and homing fire.
        ServerPlayNetworking.registerGlobalReceiver(SphereRingStrikePayload.TYPE, (payload, context) ->
                context.server().execute(() -> ServerPayloadHandler.handleRingStrike(payload, context.player())));

        ServerPlayNetworking.registerGlobalReceiver(GenerateBuildingPayload.TYPE, (payload, context) ->
                context.server().execute(() -> ServerPayloadHandler.handleGenerateBuilding(payload, context.player())));

        // The generate handlers receive the requesting player just like the bending handlers, so
        // anything they do is tied to whichever connection sent the packet.
        ServerPlayNetworking.registerGlobalReceiver(GenerateCityPayload.TYPE, (payload, context) ->
                context.server().execute(() -> ServerPayloadHandler.handleGenerateCity(payload, context.player())));
    }

    /**
     * Client-side counterpart that binds the only clientbound type. It registers no codec itself
     * and depends on the clientboundPlay registration of BallInventorySyncPayload made in
     * registerServerReceivers.
     */
    public static void registerClientReceivers() {
        // The five payload fields are passed positionally as left count, right count, left size,
        // right size and damage. Reordering either the payload accessors or the parameters of
        // ClientBallInventory.update must be done in both places at once, or values land in the
        // wrong slots without a compile error wherever the types match. context.client().execute
        // hands the update to the client's executor instead of applying it inside the receiver
        // callback.
        ClientPlayNetworking.registerGlobalReceiver(BallInventorySyncPayload.TYPE, (payload, context) ->
                context.client().execute(() -> ClientBallInventory.update(
                        payload.leftCount(), payload.rightCount(),
                        payload.leftSize(), payload.rightSize(), payload.damage())));
    }
}
