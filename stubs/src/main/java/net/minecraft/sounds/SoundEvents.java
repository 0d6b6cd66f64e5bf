// Stand-in for the host's SoundEvents: keeps the vanilla sounds the mod plays, as plain holders
// (GENERIC_EXPLODE is a Holder, as the mod reads it with value()).
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

public final class SoundEvents {
    public static final SoundEvent AMBIENT_UNDERWATER_LOOP = of("ambient.underwater.loop");
    public static final SoundEvent CONDUIT_ACTIVATE = of("block.conduit.activate");
    public static final SoundEvent CONDUIT_AMBIENT = of("block.conduit.ambient");
    public static final SoundEvent CONDUIT_ATTACK_TARGET = of("block.conduit.attack.target");
    public static final SoundEvent CONDUIT_DEACTIVATE = of("block.conduit.deactivate");
    public static final SoundEvent ELYTRA_FLYING = of("item.elytra.flying");
    public static final SoundEvent FISHING_BOBBER_RETRIEVE = of("entity.fishing_bobber.retrieve");
    /**
     * Holds a direct holder, unlike Minecraft, where this field is a registry reference holder.
     */
    public static final Holder<SoundEvent> GENERIC_EXPLODE = Holder.direct(of("entity.generic.explode"));
    public static final SoundEvent GENERIC_SPLASH = of("entity.generic.splash");
    public static final SoundEvent LIGHTNING_BOLT_IMPACT = of("entity.lightning_bolt.impact");
    public static final SoundEvent LIGHTNING_BOLT_THUNDER = of("entity.lightning_bolt.thunder");
    public static final SoundEvent PLAYER_SPLASH = of("entity.player.splash");
    public static final SoundEvent TRIDENT_HIT = of("item.trident.hit");
    public static final SoundEvent TRIDENT_RETURN = of("item.trident.return");
    public static final SoundEvent TRIDENT_RIPTIDE_1 = of("item.trident.riptide_1");
    public static final SoundEvent TRIDENT_RIPTIDE_2 = of("item.trident.riptide_2");
    public static final SoundEvent TRIDENT_RIPTIDE_3 = of("item.trident.riptide_3");
    public static final SoundEvent TRIDENT_THROW = of("item.trident.throw");

    private SoundEvents() {}

    /**
     * Builds an unregistered event, unlike Minecraft, which registers each of these sounds in the
     * sound event registry.
     */
    private static SoundEvent of(String name) {
        return new SoundEvent(Identifier.withDefaultNamespace(name));
    }
}
