// Stand-in for the host's Creeper: keeps the fuse direction (-1 winds the fuse down).
package net.minecraft.world.entity.monster;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class Creeper extends Mob {
    private int swellDir = -1;

    public Creeper(EntityType<? extends Creeper> type, Level level) {
        super(type, level);
    }

    public void setSwellDir(int dir) { swellDir = dir; }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {}
    /**
     * Reads nothing, unlike vanilla, which restores powered, Fuse, ExplosionRadius and ignited.
     */
    @Override protected void readAdditionalSaveData(ValueInput input) {}
    @Override protected void addAdditionalSaveData(ValueOutput output) {}
}
