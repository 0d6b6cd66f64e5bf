// Stand-in for the host's FluidModel: keeps an unbaked fluid model's still, flowing and overlay
// sprites and its tint.
package net.minecraft.client.renderer.block;

import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.resources.model.sprite.Material;

import org.jetbrains.annotations.Nullable;

public final class FluidModel {
    private FluidModel() {}

    public record Unbaked(Material stillMaterial, Material flowingMaterial, @Nullable Material overlayMaterial, BlockTintSource tintSource) {
    }
}
