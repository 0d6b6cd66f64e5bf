// Stand-in for Fabric API's BlockColorRegistry: keeps the tint sources registered for each block.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

public final class BlockColorRegistry {
    private static final Map<Block, List<BlockTintSource>> TINTS = new HashMap<>();

    private BlockColorRegistry() {}

    /** The list gives one tint source per tint index of the blocks' models. */
    public static void register(List<BlockTintSource> sources, Block... blocks) {
        for (Block block : blocks) TINTS.put(block, List.copyOf(sources));
    }

    @Nullable
    public static List<BlockTintSource> get(Block block) { return TINTS.get(block); }
}
