// Stand-in for the host's EntityDataSerializer: keeps the value type of a synced entity field.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
}
