// Stand-in for the host's MappedRegistry: keeps the registry maps, with an optional default value.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new IdentityHashMap<>();
    private final Identifier defaultId;

    public MappedRegistry(ResourceKey<? extends Registry<T>> key, Identifier defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    @Override public ResourceKey<? extends Registry<T>> key() { return key; }

    @Override public T getValue(Identifier id) {
        T value = byId.get(id);
        return value != null || defaultId == null ? value : byId.get(defaultId);
    }

    @Override public Identifier getKey(T value) {
        Identifier id = byValue.get(value);
        return id != null ? id : defaultId;
    }

    @Override public Optional<T> getOptional(Identifier id) { return Optional.ofNullable(byId.get(id)); }
    @Override public boolean containsKey(Identifier id) { return byId.containsKey(id); }
    @Override public Set<Identifier> keySet() { return byId.keySet(); }
    @Override public Stream<T> stream() { return byId.values().stream(); }
    @Override public Iterator<T> iterator() { return byId.values().iterator(); }

    /**
     * Only duplicate ids throw here; registering a value again under a new id just remaps getKey,
     * whereas the host also throws for a duplicate value or a frozen registry.
     */
    @Override public <V extends T> V registerValue(Identifier id, V value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + key.identifier());
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }
}
