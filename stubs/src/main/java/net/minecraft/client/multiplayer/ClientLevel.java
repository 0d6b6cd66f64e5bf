// Stand-in for the host's ClientLevel: keeps the client's view of the server level in one
// process, as in single player: blocks, entities, players and game time are the server level's.
package net.minecraft.client.multiplayer;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

public class ClientLevel extends Level {
    private static final AABB EVERYWHERE = new AABB(-3.0E7, -2048, -3.0E7, 3.0E7, 2048, 3.0E7);

    private final ServerLevel server;

    public ClientLevel(ServerLevel server) {
        super(true);
        this.server = server;
    }

    @Override public BlockState getBlockState(BlockPos pos) { return server.getBlockState(pos); }
    @Override public boolean setBlock(BlockPos pos, BlockState state, int flags) { return server.setBlock(pos, state, flags); }
    @Override public long getGameTime() { return server.getGameTime(); }
    @Override public int getMinY() { return server.getMinY(); }
    @Override public int getHeight() { return server.getHeight(); }

    @Override @Nullable public Entity getEntity(int id) { return server.getEntity(id); }

    @Override
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        return server.getEntitiesOfClass(type, box, filter);
    }

    @Override public List<? extends Player> players() { return server.players(); }

    /** Every entity the level holds, to be drawn. */
    public Iterable<Entity> entitiesForRendering() {
        // Only entities inside this box; the game's list has every loaded entity.
        return server.getEntitiesOfClass(Entity.class, EVERYWHERE);
    }
}
