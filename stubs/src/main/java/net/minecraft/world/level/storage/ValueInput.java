// Stand-in for the host's ValueInput: keeps typed reads of an entity's save data, with defaults
// for missing keys, read from a CompoundTag.
package net.minecraft.world.level.storage;

import net.minecraft.nbt.CompoundTag;

public interface ValueInput {
    int getIntOr(String key, int def);
    float getFloatOr(String key, float def);
    double getDoubleOr(String key, double def);
    boolean getBooleanOr(String key, boolean def);
    String getStringOr(String key, String def);

    /** Reads from the given tag. */
    static ValueInput of(CompoundTag tag) {
        return new ValueInput() {
            @Override public int getIntOr(String key, int def) { return tag.getIntOr(key, def); }
            @Override public float getFloatOr(String key, float def) { return tag.getFloatOr(key, def); }
            @Override public double getDoubleOr(String key, double def) { return tag.getDoubleOr(key, def); }
            @Override public boolean getBooleanOr(String key, boolean def) { return tag.getBooleanOr(key, def); }
            @Override public String getStringOr(String key, String def) { return tag.getStringOr(key, def); }
        };
    }
}
