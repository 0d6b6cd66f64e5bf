// Stand-in for the host's StructureProcessor: keeps a per-block filter applied while a template
// is placed (null drops the block).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.world.level.block.state.BlockState;

public abstract class StructureProcessor {
    public abstract BlockState process(BlockState state);
}
