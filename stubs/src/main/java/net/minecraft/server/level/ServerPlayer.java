// Stand-in for the host's ServerPlayer: keeps a named player of a server (UUID from the name, as
// offline players get), its level and connection, its operator level, the client's last movement
// input, and its chat messages.
package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class ServerPlayer extends Player {
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    private final MinecraftServer server;
    private final ServerLevel level;
    private final String name;
    private PermissionSet permissions = new PermissionSet(0);
    private Input lastClientInput = Input.EMPTY;
    private Consumer<Component> messageCallback = message -> {};

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level);
        this.server = server;
        this.level = level;
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override public ServerLevel level() { return level; }
    public MinecraftServer getServer() { return server; }
    @Override public Component getName() { return Component.literal(name); }

    public PermissionSet permissions() { return permissions; }
    /** Stand-in: the operator level the server's op list gives this player. */
    public void setPermissions(PermissionSet permissions) { this.permissions = permissions; }

    public Input getLastClientInput() { return lastClientInput; }
    /** Stand-in: where the client's movement keys arrive (the real server reads them from packets). */
    public void setLastClientInput(Input input) { lastClientInput = input; }

    @Override public void sendSystemMessage(Component message) { messageCallback.accept(message); }
    /** Stand-in: receives every system message sent to this player (the launcher prints them). */
    public void setMessageCallback(Consumer<Component> callback) { messageCallback = callback; }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {}
    /**
     * Reads and writes nothing, while the game's player saves its inventory, game mode, abilities
     * and more.
     */
    @Override protected void readAdditionalSaveData(ValueInput input) {}
    @Override protected void addAdditionalSaveData(ValueOutput output) {}
}
