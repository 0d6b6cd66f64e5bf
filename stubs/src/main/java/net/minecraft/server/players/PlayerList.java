// Stand-in for the host's PlayerList: keeps the server's players; joining adds the player to its
// level, leaving runs the logout hooks and removes it.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

public class PlayerList {
    /** Stand-in hook for the loaders' logout events; each runs before the player leaves. */
    public static final List<Consumer<ServerPlayer>> LOGOUT_HOOKS = new CopyOnWriteArrayList<>();

    private final List<ServerPlayer> players = new ArrayList<>();

    @Nullable
    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer p : players) if (p.getUUID().equals(uuid)) return p;
        return null;
    }

    /** Stand-in: a player joins; it is added to its level. */
    public void addPlayer(ServerPlayer player) {
        players.add(player);
        player.level().addFreshEntity(player);
    }

    public void remove(ServerPlayer player) {
        for (Consumer<ServerPlayer> hook : LOGOUT_HOOKS) hook.accept(player);
        players.remove(player);
        // Leaving here does not save the player or tell other players, as the game does.
        player.remove(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
    }
}
