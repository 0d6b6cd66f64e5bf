// Stand-in for the host's AbstractArrow: flies with its motion, gravity 0.05 and drag; stops in the
// first block it meets; on reaching a living entity's box (not its owner's) it deals 2 arrow
// damage and is discarded if the damage went through.
package net.minecraft.world.entity.projectile.arrow;

import java.util.Optional;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractArrow extends Projectile {
    private boolean inGround;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    @Override
    public void tick() {
        super.tick();
        if (inGround) return;
        Vec3 from = position();
        Vec3 motion = getDeltaMovement();
        Vec3 to = from.add(motion);
        BlockHitResult block = level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        boolean hitBlock = block.getType() != HitResult.Type.MISS;
        if (hitBlock) to = block.getLocation();

        LivingEntity target = null;
        double best = Double.MAX_VALUE;
        for (LivingEntity e : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().expandTowards(motion).inflate(1.0))) {
            if (e == getOwner() || !e.isAlive()) continue;
            Optional<Vec3> hit = e.getBoundingBox().inflate(0.3).clip(from, to);
            if (hit.isPresent() && hit.get().distanceToSqr(from) < best) {
                best = hit.get().distanceToSqr(from);
                target = e;
            }
        }
        // Deals a flat 2, unlike vanilla, which multiplies its base damage of 2 by the arrow's
        // speed and rounds up; a refused hit lets it fly on, where vanilla turns it back.
        if (target != null && level() instanceof ServerLevel sl
                && target.hurtServer(sl, sl.damageSources().arrow(this, getOwner()), 2.0F)) {
            discard();
            return;
        }
        if (isRemoved()) return;

        setPos(to);
        if (hitBlock) {
            inGround = true;
            setDeltaMovement(Vec3.ZERO);
            return;
        }
        Vec3 next = getDeltaMovement();
        if (!isNoGravity()) next = next.add(0, -0.05, 0);
        setDeltaMovement(next.scale(0.99));
    }

    @Override public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }
    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {}
    @Override protected void readAdditionalSaveData(ValueInput input) { inGround = input.getBooleanOr("inGround", false); }
    @Override protected void addAdditionalSaveData(ValueOutput output) { output.putBoolean("inGround", inGround); }
}
