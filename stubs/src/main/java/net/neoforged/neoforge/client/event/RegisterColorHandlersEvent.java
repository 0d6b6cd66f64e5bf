// Stand-in for NeoForge's RegisterColorHandlersEvent: the mod-bus event where block tints are registered.
package net.neoforged.neoforge.client.event;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.Event;

import org.jetbrains.annotations.Nullable;

public abstract class RegisterColorHandlersEvent extends Event {
    public static class BlockTintSources extends RegisterColorHandlersEvent {
        private static final Map<Block, List<BlockTintSource>> TINTS = new HashMap<>();

        /** The list gives one tint source per tint index of the blocks' models. */
        public void register(List<BlockTintSource> sources, Block... blocks) {
            for (Block block : blocks) TINTS.put(block, List.copyOf(sources));
        }

        @Nullable
        public static List<BlockTintSource> get(Block block) { return TINTS.get(block); }
    }
}
