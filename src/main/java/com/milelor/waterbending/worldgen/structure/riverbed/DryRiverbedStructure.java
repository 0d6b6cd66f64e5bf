/*
 * Chooses where a dry riverbed generates. The vanilla onTopOfChunkCenter helper builds the
 * generation stub at the surface of the chunk's center. The single template piece, though, is
 * anchored from a height sampled at the chunk's minimum corner, so the two positions can differ.
 * CODEC builds the structure from the shared settings alone.
 */
package com.milelor.waterbending.worldgen.structure.riverbed;

import com.mojang.serialization.MapCodec;
import com.milelor.waterbending.worldgen.ModStructures;
import com.milelor.waterbending.worldgen.structure.NbtTemplatePiece;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

/**
 * Structure class for the dry riverbed scar. Places the "dry_riverbed"
 * template at the chunk's minimum corner, three blocks below the surface.
 */
public class DryRiverbedStructure extends Structure {
    public static final MapCodec<DryRiverbedStructure> CODEC = simpleCodec(DryRiverbedStructure::new);

    public DryRiverbedStructure(StructureSettings settings) {
        super(settings);
    }

    @Override
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext ctx) {
        return onTopOfChunkCenter(ctx, Heightmap.Types.WORLD_SURFACE_WG, builder -> {
            int x = ctx.chunkPos().getMinBlockX();
            int z = ctx.chunkPos().getMinBlockZ();
            // getFirstOccupiedHeight gives the topmost occupied block. For chunk (2, -1), with
            // that block at Y 70, the origin becomes (32, 67, -16).
            int surfaceY = ctx.chunkGenerator().getFirstOccupiedHeight(x, z, Heightmap.Types.WORLD_SURFACE_WG, ctx.heightAccessor(), ctx.randomState());
            BlockPos origin = new BlockPos(x, surfaceY - 3, z);
            builder.addPiece(new NbtTemplatePiece("dry_riverbed", origin));
        });
    }

    @Override
    public StructureType<?> type() {
        return ModStructures.DRY_RIVERBED.get();
    }
}
