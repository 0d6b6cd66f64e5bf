// Stand-in for the host's MinecraftServer: keeps one overworld level, the player list, tasks
// queued for the server thread, and the server tick (tasks, then each level's tick).
package net.minecraft.server;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
    private final ServerLevel overworld = new ServerLevel(this);
    private final PlayerList playerList = new PlayerList();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private int tickCount;

    public ServerLevel overworld() { return overworld; }
    /**
     * Only the overworld here, while the real server also holds the Nether and the End.
     */
    public Iterable<ServerLevel> getAllLevels() { return List.of(overworld); }
    public PlayerList getPlayerList() { return playerList; }

    /** Queues a task for the next server tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** One game tick: queued tasks, then every level (entities, then due block ticks). */
    public void tickServer() {
        tickCount++;
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
        for (ServerLevel level : getAllLevels()) level.tick();
    }
}
