// Stand-in for the host's LivingEntity: keeps health and damage (asking the loaders' damage hooks
// first, then the cooldown after a hit; dying removes all but players), hand items, fall flying, and simple physics: gravity,
// block collision and drag each tick.
package net.minecraft.world.entity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public abstract class LivingEntity extends Entity {
    /**
     * Stand-in hook for the loaders' damage events (NeoForge's incoming-damage event, Fabric's
     * ALLOW_DAMAGE): if any hook returns false, hurtServer deals no damage.
     */
    public static final List<DamageHook> DAMAGE_HOOKS = new CopyOnWriteArrayList<>();

    private float health;
    /** Ticks since a hit, counting down from 20; within the first 10 only more than the last hit hurts. */
    public int invulnerableTime;
    protected float lastHurt;
    private final ItemStack[] handItems = {ItemStack.EMPTY, ItemStack.EMPTY};
    protected boolean fallFlying;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.health = getMaxHealth();
    }

    public interface DamageHook {
        boolean allow(LivingEntity entity, DamageSource source, float amount);
    }

    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.max(0, Math.min(health, getMaxHealth())); }
    /**
     * Fixed at 20 for every living entity here, unlike Minecraft, which reads the max-health
     * attribute.
     */
    public float getMaxHealth() { return 20.0F; }
    public boolean isDeadOrDying() { return health <= 0; }
    @Override public boolean isAlive() { return super.isAlive() && health > 0; }

    public void heal(float amount) {
        if (health > 0) setHealth(health + amount);
    }

    /**
     * Asks the damage hooks, then takes the amount off health (within 10 ticks of the last hit, only
     * what exceeds that hit); reaching 0 dies.
     */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isRemoved() || isDeadOrDying()) return false;
        for (DamageHook hook : DAMAGE_HOOKS) {
            if (!hook.allow(this, source, amount)) return false;
        }
        float dealt = amount;
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) return false;
            dealt = amount - lastHurt;
        } else {
            invulnerableTime = 20;
        }
        lastHurt = amount;
        setHealth(health - dealt);
        if (isDeadOrDying()) die(source);
        return true;
    }

    /** A dead living entity leaves the level at once. */
    protected void die(DamageSource source) {
        // Removes the entity at once here, unlike Minecraft, where it stays 20 ticks for its death
        // animation.
        remove(RemovalReason.KILLED);
    }

    public boolean isFallFlying() { return fallFlying; }

    public ItemStack getItemInHand(InteractionHand hand) { return handItems[hand.ordinal()]; }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { handItems[hand.ordinal()] = stack; }
    public ItemStack getMainHandItem() { return getItemInHand(InteractionHand.MAIN_HAND); }
    public ItemStack getOffhandItem() { return getItemInHand(InteractionHand.OFF_HAND); }

    /** Falls with gravity 0.08 (unless no gravity), moves against blocks, then slows by drag. */
    @Override
    public void tick() {
        super.tick();
        if (invulnerableTime > 0) invulnerableTime--;
        if (isDeadOrDying() || noPhysics) return;
        Vec3 motion = getDeltaMovement();
        if (!isNoGravity()) motion = motion.add(0, -0.08, 0);
        setDeltaMovement(motion);
        double yBefore = getY();
        move(motion);
        if (onGround() || getDeltaMovement().y > 0) fallDistance = 0;
        else fallDistance += Math.max(0, yBefore - getY());
        double friction = onGround() ? 0.546 : 0.91;
        Vec3 after = getDeltaMovement();
        setDeltaMovement(after.x * friction, after.y * 0.98, after.z * friction);
    }
}
