// Stand-in for the host's ValueOutput: keeps typed writes of an entity's save data, stored in a
// CompoundTag.
package net.minecraft.world.level.storage;

import net.minecraft.nbt.CompoundTag;

public interface ValueOutput {
    void putInt(String key, int value);
    void putFloat(String key, float value);
    void putDouble(String key, double value);
    void putBoolean(String key, boolean value);
    void putString(String key, String value);

    /** Writes into the given tag. */
    static ValueOutput of(CompoundTag tag) {
        return new ValueOutput() {
            @Override public void putInt(String key, int value) { tag.putInt(key, value); }
            @Override public void putFloat(String key, float value) { tag.putFloat(key, value); }
            @Override public void putDouble(String key, double value) { tag.putDouble(key, value); }
            @Override public void putBoolean(String key, boolean value) { tag.putBoolean(key, value); }
            @Override public void putString(String key, String value) { tag.putString(key, value); }
        };
    }
}
