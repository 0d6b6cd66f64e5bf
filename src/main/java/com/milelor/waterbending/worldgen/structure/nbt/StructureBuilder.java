package com.milelor.waterbending.worldgen.structure.nbt;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * A fixed-size 3-D grid of block ids, filled in local coordinates and then either placed into a
 * level or written out as a structure template.
 *
 * <p>Unset cells place nothing, so whatever is already in the world stays; an explicit
 * {@code minecraft:air} clears. Writes outside the grid are dropped without notice.
 */
public class StructureBuilder {

    /** Saved as the template's DataVersion; the value is fixed and not tied to the running game. */
    private static final int DATA_VERSION = 4440;

    /** One palette entry: a block id and its "key=value" properties, already split. */
    private record Entry(String id, Map<String, String> properties) {}

    /**
     * Fixed at construction. The cell array is allocated up front: 64 x 64 x 64 is 262,144 ints.
     */
    private final int sx, sy, sz;
    /** Palette index + 1 per cell, so 0 means unset. */
    private final int[] cells;
    /**
     * The list and the map stay in step. The list gives template order and the map finds an
     * existing entry. Entry equality uses Map.equals, which ignores property order, so "a=1","b=2"
     * and "b=2","a=1" share one index.
     */
    private final List<Entry> palette = new ArrayList<>();
    private final Map<Entry, Integer> paletteIndex = new HashMap<>();

    public StructureBuilder(int sx, int sy, int sz) {
        this.sx = sx;
        this.sy = sy;
        this.sz = sz;
        this.cells = new int[sx * sy * sz];
    }

    /**
     * Sets every cell of the box to the block. Corners are inclusive and may come in either
     * order; the part of the box outside the grid is dropped.
     */
    public void fillBox(int x1, int y1, int z1, int x2, int y2, int z2, String blockId) {
        // The entry joins the palette before any cell is checked, so a box lying wholly outside
        // the grid still adds it.
        int value = paletteValue(blockId, new String[0]);
        // With swapped corners, e.g. x from 5 to 2, the loop still runs 2 to 5.
        for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++) {
            for (int y = Math.min(y1, y2); y <= Math.max(y1, y2); y++) {
                for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++) {
                    set(x, y, z, value);
                }
            }
        }
    }

    /**
     * Sets one cell, replacing whatever was there. Each property is "key=value", e.g.
     * "facing=south"; names or values the block does not have are skipped when it is placed.
     */
    public void setBlock(int x, int y, int z, String blockId, String... properties) {
        set(x, y, z, paletteValue(blockId, properties));
    }

    /**
     * Places every set cell at origin + (x, y, z). Flag 2 sends the changes to clients without
     * notifying neighbours.
     */
    public void placeInWorld(Level level, BlockPos origin) {
        // Each palette entry becomes a state once, not once per cell.
        BlockState[] states = new BlockState[palette.size()];
        for (int i = 0; i < states.length; i++) {
            states[i] = toState(palette.get(i));
        }
        // Bottom layer first, so upper door halves land on their lower halves.
        for (int y = 0; y < sy; y++) {
            for (int z = 0; z < sz; z++) {
                for (int x = 0; x < sx; x++) {
                    // Cells store index + 1, so value - 1 is the palette slot.
                    int value = cells[index(x, y, z)];
                    if (value == 0) continue;
                    level.setBlock(origin.offset(x, y, z), states[value - 1], Block.UPDATE_CLIENTS);
                }
            }
        }
    }

    /**
     * Writes the grid as a gzip structure template: size, palette, one block entry per set cell,
     * no entities. Unset cells are left out, so the template keeps their world blocks too.
     */
    public void save(Path file) throws IOException {
        CompoundTag root = new CompoundTag();
        // Size is the full grid, even where edge layers hold no set cell.
        root.put("size", intList(sx, sy, sz));

        ListTag paletteTag = new ListTag();
        for (Entry entry : palette) {
            CompoundTag state = new CompoundTag();
            state.putString("Name", entry.id());
            // Properties is written only when the entry has some.
            if (!entry.properties().isEmpty()) {
                CompoundTag props = new CompoundTag();
                entry.properties().forEach(props::putString);
                state.put("Properties", props);
            }
            paletteTag.add(state);
        }
        root.put("palette", paletteTag);

        ListTag blocks = new ListTag();
        // Same y, z, x order as placeInWorld. The stored state is the palette index, value - 1.
        for (int y = 0; y < sy; y++) {
            for (int z = 0; z < sz; z++) {
                for (int x = 0; x < sx; x++) {
                    int value = cells[index(x, y, z)];
                    if (value == 0) continue;
                    CompoundTag block = new CompoundTag();
                    block.put("pos", intList(x, y, z));
                    block.putInt("state", value - 1);
                    blocks.add(block);
                }
            }
        }
        root.put("blocks", blocks);
        root.put("entities", new ListTag());
        root.putInt("DataVersion", DATA_VERSION);

        NbtIo.writeCompressed(root, file);
    }

    private void set(int x, int y, int z, int value) {
        // Outside the grid, the write is dropped.
        if (x < 0 || x >= sx || y < 0 || y >= sy || z < 0 || z >= sz) return;
        cells[index(x, y, z)] = value;
    }

    private int index(int x, int y, int z) {
        // x runs fastest, then z, then y. In a grid with sx 4, sz 3, the cell (1, 1, 2) is (1 * 3
        // + 2) * 4 + 1 = 21.
        return (y * sz + z) * sx + x;
    }

    /** Returns palette index + 1 for the block, adding an entry the first time it is seen. */
    private int paletteValue(String blockId, String[] properties) {
        Map<String, String> props = new LinkedHashMap<>();
        for (String property : properties) {
            // Only the first '=' splits, so "a=b=c" gives key a, value "b=c". A text with no '='
            // makes substring(0, -1) throw. A repeated key keeps its last value.
            int eq = property.indexOf('=');
            props.put(property.substring(0, eq), property.substring(eq + 1));
        }
        Entry entry = new Entry(blockId, props);
        Integer i = paletteIndex.get(entry);
        if (i == null) {
            i = palette.size();
            palette.add(entry);
            paletteIndex.put(entry, i);
        }
        // +1 keeps 0 free to mean unset.
        return i + 1;
    }

    private static BlockState toState(Entry entry) {
        // An unknown id resolves to air.
        Block block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(entry.id()));
        BlockState state = block.defaultBlockState();
        for (Map.Entry<String, String> p : entry.properties().entrySet()) {
            // A name the block lacks gives null and is skipped.
            Property<?> property = block.getStateDefinition().getProperty(p.getKey());
            if (property != null) state = withValue(state, property, p.getValue());
        }
        return state;
    }

    /** Sets the property from its text form; a value the property does not know keeps the state. */
    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String value) {
        return property.getValue(value).map(v -> state.setValue(property, v)).orElse(state);
    }

    private static ListTag intList(int a, int b, int c) {
        ListTag list = new ListTag();
        list.add(IntTag.valueOf(a));
        list.add(IntTag.valueOf(b));
        list.add(IntTag.valueOf(c));
        return list;
    }
}
