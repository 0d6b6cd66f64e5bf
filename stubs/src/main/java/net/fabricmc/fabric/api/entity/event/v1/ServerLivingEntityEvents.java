// Stand-in for Fabric API's ServerLivingEntityEvents: keeps ALLOW_DAMAGE, asked (through the
// living entity's damage hooks) before damage is dealt; any listener returning false cancels it.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public final class ServerLivingEntityEvents {
    public static final Event<AllowDamage> ALLOW_DAMAGE = new Event<>(listeners -> (entity, source, amount) -> {
        for (AllowDamage listener : listeners) if (!listener.allowDamage(entity, source, amount)) return false;
        return true;
    });

    static {
        LivingEntity.DAMAGE_HOOKS.add(ALLOW_DAMAGE.invoker()::allowDamage);
    }

    private ServerLivingEntityEvents() {}

    @FunctionalInterface
    public interface AllowDamage {
        boolean allowDamage(LivingEntity entity, DamageSource source, float amount);
    }
}
