// Stand-in for the host's ServerLevel: keeps the server-side level with its structure templates,
// its server, the level tick (game time, each entity once, then due block ticks), weather, and
// the particles sent (the latest ones recorded, never drawn).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.saveddata.WeatherData;

import org.jetbrains.annotations.Nullable;

public class ServerLevel extends Level implements WorldGenLevel {
    private final StructureTemplateManager structureManager = new StructureTemplateManager();
    private final WeatherData weatherData = new WeatherData();
    @Nullable private final MinecraftServer server;

    /** A level without a server (tests that only place blocks). */
    public ServerLevel() {
        this(null);
    }

    public ServerLevel(@Nullable MinecraftServer server) {
        super(false);
        this.server = server;
    }

    @Override public ServerLevel getLevel() { return this; }

    public StructureTemplateManager getStructureManager() { return structureManager; }
    @Nullable public MinecraftServer getServer() { return server; }
    public WeatherData getWeatherData() { return weatherData; }

    /** Every player in a server level is a server player. */
    @Override
    public List<ServerPlayer> players() {
        return super.players().stream().map(ServerPlayer.class::cast).toList();
    }

    /** Stand-in: called with each entity added to and each entity leaving this level. */
    public void setEntityCallbacks(Consumer<Entity> added, Consumer<Entity> removed) {
        this.entityAdded = added;
        this.entityRemoved = removed;
    }

    /** Stand-in: one particle send, as handed to sendParticles. */
    public record SentParticles(ParticleOptions particle, double x, double y, double z, int count) {}

    /** Stand-in: the last 1024 particle sends, oldest first, so runs and tests can read them. */
    public final List<SentParticles> sentParticles = new ArrayList<>();

    public int sendParticles(ParticleOptions particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        if (sentParticles.size() == 1024) sentParticles.remove(0);
        sentParticles.add(new SentParticles(particle, x, y, z, count));
        // Returns count, while the game sends the packet to nearby players and returns how many
        // received it.
        return count;
    }

    /**
     * One game tick: the game time advances; each entity present at the start ticks once (old
     * position, tickCount, then tick()); removed entities leave; then due block ticks run for
     * blocks still in place.
     */
    public void tick() {
        gameTime++;
        for (Entity e : new ArrayList<>(entities.values())) {
            if (e.isRemoved()) continue;
            e.setOldPosAndRot();
            e.tickCount++;
            e.tick();
        }
        for (Iterator<Entity> it = entities.values().iterator(); it.hasNext(); ) {
            Entity e = it.next();
            if (e.isRemoved()) {
                it.remove();
                entityRemoved.accept(e);
            }
        }
        // Block ticks run after the entities here, while the game runs them before ticking
        // entities.
        List<ScheduledTick> due = new ArrayList<>();
        scheduledTicks.removeIf(t -> t.dueTime() <= gameTime && due.add(t));
        for (ScheduledTick t : due) {
            BlockState state = getBlockState(t.pos());
            if (state.is(t.block())) state.tick(this, t.pos(), getRandom());
        }
    }
}
