// Stand-in for NeoForge's PayloadRegistrar: keeps each payload type's codec and handler per
// direction, and delivers a sent payload by writing it with its codec and reading it back.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;

import host.Session;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    private record Entry<T extends CustomPacketPayload>(StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
    }

    private static final Map<CustomPacketPayload.Type<?>, Entry<?>> TO_SERVER = new HashMap<>();
    private static final Map<CustomPacketPayload.Type<?>, Entry<?>> TO_CLIENT = new HashMap<>();

    /**
     * The version string is ignored and the same registrar is returned, whereas NeoForge's
     * versioned gives a registrar for that version.
     */
    public PayloadRegistrar versioned(String version) {
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        put(TO_SERVER, type, new Entry<>(codec, handler));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        put(TO_CLIENT, type, new Entry<>(codec, handler));
        return this;
    }

    private static void put(Map<CustomPacketPayload.Type<?>, Entry<?>> map, CustomPacketPayload.Type<?> type, Entry<?> entry) {
        if (map.putIfAbsent(type, entry) != null) throw new IllegalStateException("Payload type registered twice: " + type.id());
    }

    public static int registeredCount() {
        return TO_SERVER.size() + TO_CLIENT.size();
    }

    /** Client to server: handled as the session's player, its work queued on the server. */
    public static void sendToServer(CustomPacketPayload payload) {
        deliver(TO_SERVER, payload, Session.player, work -> Session.server.execute(work));
    }

    /** Server to client: its work queued on the client thread. */
    public static void sendToClient(Player player, CustomPacketPayload payload) {
        deliver(TO_CLIENT, payload, player, Session.CLIENT_TASKS::add);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(Map<CustomPacketPayload.Type<?>, Entry<?>> map,
            CustomPacketPayload payload, Player player, java.util.function.Consumer<Runnable> mainThread) {
        Entry<T> entry = (Entry<T>) map.get(payload.type());
        if (entry == null) throw new IllegalArgumentException("Unregistered payload type: " + payload.type().id());
        FriendlyByteBuf buf = new FriendlyByteBuf();
        entry.codec().encode(buf, (T) payload);
        T received = entry.codec().decode(buf);
        // The handler runs at once on the sending thread with the decoded object, not on the
        // receiver's main thread as in NeoForge's default; only enqueueWork reaches the main
        // thread.
        entry.handler().handle(received, new IPayloadContext() {
            @Override public Player player() { return player; }
            @Override public void enqueueWork(Runnable work) { mainThread.accept(work); }
        });
    }
}
