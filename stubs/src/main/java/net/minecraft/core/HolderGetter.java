// Stand-in for the host's HolderGetter: keeps lookup of a registered value by key.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;

public interface HolderGetter<T> {
    Optional<T> getOptional(ResourceKey<T> key);
}
