// Stand-in for the host's Zombie: a plain mob (20 health) the host spawns for ability tests.
package net.minecraft.world.entity.monster;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class Zombie extends Mob {
    public Zombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {}
    /**
     * Only Health is kept; vanilla reads that in LivingEntity and also restores IsBaby.
     */
    @Override protected void readAdditionalSaveData(ValueInput input) { setHealth(input.getFloatOr("Health", getMaxHealth())); }
    @Override protected void addAdditionalSaveData(ValueOutput output) { output.putFloat("Health", getHealth()); }
}
