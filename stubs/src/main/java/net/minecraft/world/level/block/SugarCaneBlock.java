// Stand-in for the host's SugarCaneBlock: keeps the sugar cane block type (the mod tells soft blocks
// apart by class).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * No age property, unlike the game.
 */
public class SugarCaneBlock extends Block {
    public SugarCaneBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
