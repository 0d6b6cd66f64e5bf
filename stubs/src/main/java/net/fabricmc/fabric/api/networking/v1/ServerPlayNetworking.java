// Stand-in for Fabric API's ServerPlayNetworking: keeps the server's payload receivers; a payload
// from the client arrives through the serverbound codec, one sent to a player goes through the
// clientbound codec to the one client in this process.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    private static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ServerPlayNetworking() {}

    /** Returns false (and keeps the first) if the type already has a receiver. */
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        if (!PayloadTypeRegistry.serverboundPlay().isRegistered(type)) {
            throw new IllegalArgumentException("Payload type " + type.id() + " is not registered serverbound");
        }
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    /**
     * Delivers straight to the in-process client on this thread, unlike Fabric, which sends a
     * packet.
     */
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        ClientPlayNetworking.receive(PayloadTypeRegistry.clientboundPlay().transmit(payload));
    }

    /** The receiving end of {@code ClientPlayNetworking.send}: hands the decoded payload to its receiver. */
    @SuppressWarnings("unchecked")
    public static void receive(CustomPacketPayload payload, MinecraftServer server, ServerPlayer player) {
        PlayPayloadHandler<CustomPacketPayload> handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(payload.type());
        if (handler == null) throw new IllegalStateException("No server receiver for payload " + payload.type().id());
        handler.receive(payload, new Context(server, player));
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public record Context(MinecraftServer server, ServerPlayer player) {
    }
}
