// Stand-in for the host's VineBlock: keeps the vine block type (the mod tells soft blocks
// apart by class).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * No face properties, unlike the game.
 */
public class VineBlock extends Block {
    public VineBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
