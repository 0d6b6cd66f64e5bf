// The host's game: the small singleplayer world both launchers start after their loader's own
// start (flat ground, a pool of water, open sky, one player holding the waterbending scroll),
// the command dispatcher, and the 20-ticks-a-second loop fed by lines on standard input.
package host;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.milelor.waterbending.ModItems;
import com.milelor.waterbending.fluid.TornadoWaterBlock;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public final class Game {
    /** What differs between the loaders once the game runs. */
    public interface Loader {
        void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher);

        void afterServerTick(MinecraftServer server);

        void clientTick(Minecraft mc);

        void renderLevel(Minecraft mc, PoseStack poseStack);
    }

    /** The pool: water from (POOL_MIN) to (POOL_MAX), ground level 63. */
    public static final BlockPos POOL_MIN = new BlockPos(4, 61, -2);
    public static final BlockPos POOL_MAX = new BlockPos(8, 63, 2);

    public final MinecraftServer server = new MinecraftServer();
    public final ServerLevel level = server.overworld();
    public final ServerPlayer player;
    public final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
    private final Loader loader;
    /** The client side, once started. */
    public Client client;

    /** Makes only the running loader's own service files visible, as its mod jar would. */
    public static void useLoaderResources(String folder) {
        URL root = Game.class.getClassLoader().getResource(folder);
        Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[]{root}, Game.class.getClassLoader()));
    }

    public Game(Loader loader) {
        this.loader = loader;
        for (int x = -32; x < 32; x++) {
            for (int z = -32; z < 32; z++) {
                for (int y = 60; y < 63; y++) level.setBlock(new BlockPos(x, y, z), Blocks.STONE.defaultBlockState(), 3);
                level.setBlock(new BlockPos(x, 63, z), Blocks.GRASS_BLOCK.defaultBlockState(), 3);
            }
        }
        for (int x = POOL_MIN.getX(); x <= POOL_MAX.getX(); x++)
            for (int y = POOL_MIN.getY(); y <= POOL_MAX.getY(); y++)
                for (int z = POOL_MIN.getZ(); z <= POOL_MAX.getZ(); z++) level.setBlock(new BlockPos(x, y, z), Blocks.WATER.defaultBlockState(), 3);
        level.setEntityCallbacks(e -> announce("spawned", e), e -> announce("removed", e));

        loader.registerCommands(commands);
        HostCommands.register(commands, this);
        player = new ServerPlayer(server, level, "Player");
        // The player runs the world, as in singleplayer with cheats: a gamemaster.
        player.setPermissions(new PermissionSet(2));
        player.setMessageCallback(message -> System.out.println("[chat] " + message.getString()));
        player.setPos(0.5, 64, 0.5);
        // Facing the pool (east), looking down at it.
        player.setYRot(-90);
        player.setXRot(20);
        // In the inventory, not in hand: abilities need it carried; using it opens the guide.
        player.getInventory().setItem(9, new ItemStack(ModItems.WATERBENDING_SCROLL.get()));
        server.getPlayerList().addPlayer(player);
        Session.server = server;
        Session.player = player;
    }

    private static void announce(String what, Entity entity) {
        System.out.println("[host] " + what + " " + describe(entity));
    }

    private static String describe(Entity entity) {
        return BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()) + " #" + entity.getId()
                + String.format(" at (%.2f, %.2f, %.2f)", entity.getX(), entity.getY(), entity.getZ())
                + (entity instanceof LivingEntity living ? String.format(", health %.1f", living.getHealth()) : "");
    }

    /** Starts the client side: the Minecraft instance on this world, with or without the window. */
    public Client startClient(boolean openWindow) {
        client = new Client(this, loader, openWindow);
        return client;
    }

    /**
     * One game tick: the client's (window events, the loader's client tick), the server's (its
     * tasks, entities, block ticks, then the loader's server tick), then one frame.
     */
    public void tick() {
        // Client and server tick here one after the other on one thread; the game runs its
        // integrated server on a thread of its own.
        if (client != null) client.tick();
        server.tickServer();
        loader.afterServerTick(server);
        if (client != null) client.frame();
    }

    /** Runs a command line (without its slash) as the player; the feedback goes to chat. */
    public int runCommand(String line) {
        CommandSourceStack source = new CommandSourceStack(level, player.position(), player.permissions(),
                message -> System.out.println("[chat] " + message.getString()));
        try {
            return commands.execute(line, source);
        } catch (CommandSyntaxException e) {
            System.out.println("[chat] " + e.getMessage());
            return 0;
        } catch (RuntimeException e) {
            // As the game does: the failure is reported to the one who ran it, and the game goes on.
            e.printStackTrace();
            System.out.println("[chat] An unexpected error occurred trying to execute that command");
            return 0;
        }
    }

    /**
     * The player, every entity, the fluid blocks and the particles sent within 16 blocks of the
     * player since the last status, the held item's tooltip and the last frame.
     */
    public void printStatus() {
        System.out.printf("[host] player at (%.2f, %.2f, %.2f), health %.1f%n", player.getX(), player.getY(), player.getZ(), player.getHealth());
        for (Entity entity : level.getEntitiesOfClass(Entity.class, new AABB(player.blockPosition()).inflate(512))) {
            if (entity != player) System.out.println("[host]   " + describe(entity));
        }
        BlockPos at = player.blockPosition();
        Map<String, Integer> fluids = new TreeMap<>();
        for (int x = -16; x <= 16; x++)
            for (int y = -16; y <= 16; y++)
                for (int z = -16; z <= 16; z++) {
                    BlockState state = level.getBlockState(at.offset(x, y, z));
                    if (!state.getFluidState().isEmpty() || state.getBlock() instanceof TornadoWaterBlock) fluids.merge(state.getBlock().toString(), 1, Integer::sum);
                }
        System.out.println("[host] fluid blocks within 16: " + (fluids.isEmpty() ? "none" : fluids));
        Map<String, Integer> particles = new TreeMap<>();
        AABB near = new AABB(at).inflate(16);
        for (ServerLevel.SentParticles sent : level.sentParticles) {
            if (near.contains(sent.x(), sent.y(), sent.z())) particles.merge(((SimpleParticleType) sent.particle()).id().toString(), sent.count(), Integer::sum);
        }
        level.sentParticles.clear();
        System.out.println("[host] particles within 16 since the last status: " + (particles.isEmpty() ? "none" : particles));
        ItemStack held = player.getMainHandItem();
        if (!held.isEmpty()) {
            System.out.println("[host] holding " + BuiltInRegistries.ITEM.getKey(held.getItem()));
            held.getItem().appendHoverText(held, Item.TooltipContext.EMPTY, TooltipDisplay.DEFAULT,
                    line -> System.out.println("[host]   " + line.getString()), TooltipFlag.NORMAL);
        }
        if (client != null) client.printStatus();
    }

    /** The player leaves the server as a player logging out does; one more tick lets what that ended go. */
    public void logOut() {
        server.getPlayerList().remove(player);
        server.tickServer();
        loader.afterServerTick(server);
    }

    /** Runs at 20 ticks a second, taking lines from the input: "/command", "status", "stop". */
    public void loop(InputStream input) throws InterruptedException {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(input))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line.trim());
            } catch (java.io.IOException ignored) {
            }
            lines.add("stop");
        }, "stdin");
        reader.setDaemon(true);
        reader.start();
        System.out.println("[host] ready: type /commands, status or stop");
        long next = System.nanoTime();
        while (true) {
            for (String line; (line = lines.poll()) != null; ) {
                if (line.equals("stop")) {
                    logOut();
                    return;
                }
                if (line.equals("status")) printStatus();
                else if (line.startsWith("/")) runCommand(line.substring(1));
                else if (!line.isEmpty()) System.out.println("[host] unknown input: " + line);
            }
            tick();
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
        }
    }
}
