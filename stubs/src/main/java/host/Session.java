// The host's single-player session, shared by the loader stand-ins: the running server, the
// player this process plays as, and the client thread's task queue. The launcher fills it.
package host;

import java.util.ArrayDeque;
import java.util.Queue;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class Session {
    public static MinecraftServer server;
    public static ServerPlayer player;
    /** Work handed to the client thread; the launcher runs it at the start of each client tick. */
    public static final Queue<Runnable> CLIENT_TASKS = new ArrayDeque<>();

    private Session() {}

    public static void runClientTasks() {
        for (Runnable task; (task = CLIENT_TASKS.poll()) != null; ) task.run();
    }
}
