// Stand-in for the host's EntityDataAccessor: keeps a synced field's id and serializer.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
