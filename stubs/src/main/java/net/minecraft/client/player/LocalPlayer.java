// Stand-in for the host's LocalPlayer: keeps the player this client plays as, mirroring the
// server player in the same process (same id, UUID and inventory; position, rotation, motion and
// flags copied by syncFromServer, which the launcher calls before each client tick and frame).
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;

public class LocalPlayer extends AbstractClientPlayer {
    private final ServerPlayer server;

    public LocalPlayer(ClientLevel level, ServerPlayer server) {
        super(level);
        this.server = server;
        syncFromServer();
    }

    public ServerPlayer serverPlayer() { return server; }

    @Override public int getId() { return server.getId(); }
    @Override public UUID getUUID() { return server.getUUID(); }
    @Override public Component getName() { return server.getName(); }
    @Override public Inventory getInventory() { return server.getInventory(); }

    public void syncFromServer() {
        setPos(server.getX(), server.getY(), server.getZ());
        xo = server.xo;
        yo = server.yo;
        zo = server.zo;
        xOld = server.xOld;
        yOld = server.yOld;
        zOld = server.zOld;
        setYRot(server.getYRot());
        setXRot(server.getXRot());
        yRotO = server.yRotO;
        xRotO = server.xRotO;
        tickCount = server.tickCount;
        setDeltaMovement(server.getDeltaMovement());
        setOnGround(server.onGround());
        setShiftKeyDown(server.isShiftKeyDown());
        setNoGravity(server.isNoGravity());
        setAirSupply(server.getAirSupply());
        setHealth(server.getHealth());
        fallFlying = server.isFallFlying();
        if (server.isRemoved() && !isRemoved()) remove(server.getRemovalReason());
    }
}
