// Stand-in for the host's BushBlock: keeps the plant block type (the mod tells soft blocks
// apart by class).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class BushBlock extends Block {
    public BushBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
