// Stand-in for Fabric API's ServerPlayConnectionEvents: keeps DISCONNECT, fired (through the
// player list's logout hooks) when a player leaves the server.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.players.PlayerList;

public final class ServerPlayConnectionEvents {
    public static final Event<Disconnect> DISCONNECT = new Event<>(listeners -> (handler, server) -> {
        for (Disconnect listener : listeners) listener.onPlayDisconnect(handler, server);
    });

    static {
        // Fires for any player leaving, without Fabric's server-thread guarantees.
        PlayerList.LOGOUT_HOOKS.add(player -> DISCONNECT.invoker().onPlayDisconnect(player.connection, player.getServer()));
    }

    private ServerPlayConnectionEvents() {}

    @FunctionalInterface
    public interface Disconnect {
        void onPlayDisconnect(ServerGamePacketListenerImpl handler, MinecraftServer server);
    }
}
