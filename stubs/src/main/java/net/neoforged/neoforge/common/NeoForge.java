// Stand-in for NeoForge's NeoForge: keeps the game event bus, and joins the game's damage and
// logout points to the events NeoForge posts there.
package net.neoforged.neoforge.common;

import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public final class NeoForge {
    public static final IEventBus EVENT_BUS = BusBuilder.builder().build();

    static {
        LivingEntity.DAMAGE_HOOKS.add((entity, source, amount) ->
                !EVENT_BUS.post(new LivingIncomingDamageEvent(entity, source, amount)).isCanceled());
        PlayerList.LOGOUT_HOOKS.add(player -> EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player)));
    }

    private NeoForge() {}
}
