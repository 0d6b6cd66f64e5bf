// Stand-in for Fabric API's ClientPlayNetworking: keeps the client's payload receivers; a payload
// sent to the server goes through the serverbound codec to the server's receiver, as the session's
// player.
package net.fabricmc.fabric.api.client.networking.v1;

import host.Session;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class ClientPlayNetworking {
    private static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();
    private static final Context CONTEXT = new Context(new Client());

    private ClientPlayNetworking() {}

    /** Returns false (and keeps the first) if the type already has a receiver. */
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        if (!PayloadTypeRegistry.clientboundPlay().isRegistered(type)) {
            throw new IllegalArgumentException("Payload type " + type.id() + " is not registered clientbound");
        }
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    public static void send(CustomPacketPayload payload) {
        ServerPlayNetworking.receive(PayloadTypeRegistry.serverboundPlay().transmit(payload), Session.server, Session.player);
    }

    /** The receiving end of {@code ServerPlayNetworking.send}: hands the decoded payload to its receiver. */
    @SuppressWarnings("unchecked")
    public static void receive(CustomPacketPayload payload) {
        PlayPayloadHandler<CustomPacketPayload> handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(payload.type());
        if (handler == null) throw new IllegalStateException("No client receiver for payload " + payload.type().id());
        handler.receive(payload, CONTEXT);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    /**
     * Here client() is this stub's Client, which only queues tasks. Fabric's context gives the
     * Minecraft instance, the player and a response sender.
     */
    public record Context(Client client) {
    }

    /** The client thread as a receiver sees it: work handed to it runs at the start of the next client tick. */
    public static final class Client {
        public void execute(Runnable task) {
            Session.CLIENT_TASKS.add(task);
        }
    }
}
