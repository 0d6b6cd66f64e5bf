// Stand-in for the host's DamageType: keeps a damage type's message id.
package net.minecraft.world.damagesource;

public record DamageType(String msgId) {
}
