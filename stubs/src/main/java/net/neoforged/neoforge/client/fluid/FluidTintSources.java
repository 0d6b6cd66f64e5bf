// Stand-in for NeoForge's FluidTintSources: keeps the constant fluid tint.
package net.neoforged.neoforge.client.fluid;

import net.minecraft.client.color.block.BlockTintSource;

public final class FluidTintSources {
    private FluidTintSources() {}

    public static BlockTintSource constant(int color) {
        return state -> color;
    }
}
