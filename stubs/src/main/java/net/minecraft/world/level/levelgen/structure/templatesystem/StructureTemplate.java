// Stand-in for the host's StructureTemplate: keeps the size and block list of a structure .nbt
// (size, palette, blocks) and places it, turned about the pivot by the settings' rotation and
// clipped to the settings' box.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class StructureTemplate {
    private final List<BlockInfo> blocks = new ArrayList<>();
    private Vec3i size = Vec3i.ZERO;

    public record BlockInfo(BlockPos pos, BlockState state) {
    }

    public Vec3i getSize() { return size; }
    public List<BlockInfo> blocks() { return blocks; }

    /**
     * Reads only size, palette and block positions with states; entities, block-entity data and
     * multi-palette lists are skipped, which the host loads.
     */
    public void load(HolderGetter<Block> blockLookup, CompoundTag tag) {
        blocks.clear();
        ListTag sizeTag = tag.getListOrEmpty("size");
        size = new Vec3i(sizeTag.getIntOr(0, 0), sizeTag.getIntOr(1, 0), sizeTag.getIntOr(2, 0));
        List<BlockState> palette = new ArrayList<>();
        for (int i = 0; i < tag.getListOrEmpty("palette").size(); i++) {
            palette.add(readState(blockLookup, tag.getListOrEmpty("palette").getCompoundOrEmpty(i)));
        }
        ListTag blockList = tag.getListOrEmpty("blocks");
        for (int i = 0; i < blockList.size(); i++) {
            CompoundTag entry = blockList.getCompoundOrEmpty(i);
            ListTag pos = entry.getListOrEmpty("pos");
            blocks.add(new BlockInfo(new BlockPos(pos.getIntOr(0, 0), pos.getIntOr(1, 0), pos.getIntOr(2, 0)),
                    palette.get(entry.getIntOr("state", 0))));
        }
    }

    private static BlockState readState(HolderGetter<Block> blockLookup, CompoundTag entry) {
        Identifier id = Identifier.parse(entry.getStringOr("Name", "minecraft:air"));
        BlockState state = blockLookup.getOptional(ResourceKey.create(Registries.BLOCK, id)).orElse(Blocks.AIR).defaultBlockState();
        CompoundTag properties = entry.getCompoundOrEmpty("Properties");
        for (String name : properties.keySet()) {
            Property<?> property = state.getBlock().getStateDefinition().getProperty(name);
            if (property != null) state = withValue(state, property, properties.getStringOr(name, ""));
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String value) {
        return property.getValue(value).map(v -> state.setValue(property, v)).orElse(state);
    }

    public boolean placeInWorld(WorldGenLevel level, BlockPos pos, BlockPos pivot, StructurePlaceSettings settings,
                                RandomSource random, int flags) {
        if (blocks.isEmpty()) return false;
        for (BlockInfo info : blocks) {
            BlockState state = info.state();
            for (StructureProcessor processor : settings.getProcessors()) {
                if (state != null) state = processor.process(state);
            }
            BlockPos at = transform(info.pos(), pos, pivot, settings);
            if (state == null || settings.getBoundingBox() != null && !settings.getBoundingBox().isInside(at)) continue;
            // Only the rotation is applied to the state; the host also mirrors it and writes
            // block-entity data and entities.
            level.setBlock(at, state.rotate(settings.getRotation()), flags);
        }
        return true;
    }

    /** The world position of a template-local position, turned about pivot (taken relative to pos). */
    private static BlockPos transform(BlockPos local, BlockPos pos, BlockPos pivot, StructurePlaceSettings settings) {
        // Any mirror in the settings is ignored here, where the host mirrors x or z before
        // turning.
        int px = pivot.getX() - pos.getX(), pz = pivot.getZ() - pos.getZ();
        int x = local.getX(), z = local.getZ();
        int rx = x, rz = z;
        switch (settings.getRotation()) {
            case CLOCKWISE_90 -> { rx = px + pz - z; rz = pz - px + x; }
            case CLOCKWISE_180 -> { rx = px + px - x; rz = pz + pz - z; }
            case COUNTERCLOCKWISE_90 -> { rx = px - pz + z; rz = px + pz - x; }
            default -> { }
        }
        return pos.offset(rx, local.getY(), rz);
    }
}
