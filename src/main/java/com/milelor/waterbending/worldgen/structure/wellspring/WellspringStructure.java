package com.milelor.waterbending.worldgen.structure.wellspring;

import com.mojang.serialization.MapCodec;
import com.milelor.waterbending.worldgen.ModStructures;
import com.milelor.waterbending.worldgen.structure.NbtTemplatePiece;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

/**
 * The two-room wellspring: an antechamber and a basin behind it, placed from a chunk's corner.
 */
public class WellspringStructure extends Structure {

    /**
     * The codec reads only the shared structure settings. There are no fields of its own.
     */
    public static final MapCodec<WellspringStructure> CODEC = simpleCodec(WellspringStructure::new);

    public WellspringStructure(Structure.StructureSettings settings) {
        super(settings);
    }

    @Override
    protected Optional<Structure.GenerationStub> findGenerationPoint(Structure.GenerationContext ctx) {
        // The structure is anchored at the chunk's minimum block corner.
        int x = ctx.chunkPos().getMinBlockX();
        int z = ctx.chunkPos().getMinBlockZ();
        // The base Y is somewhere from 0 to 10 inclusive, deeper than the elder chambers.
        int baseY = ctx.random().nextInt(11);

        BlockPos antechamberPos = new BlockPos(x, baseY, z);
        // z + 12 puts the basin's near wall right behind the 10-deep antechamber and its far wall.
        // x - 4 lines up the doorway centres: the antechamber's at x 6 of 12, the basin's at x 10
        // of 20.
        BlockPos basinPos = new BlockPos(x - 4, baseY, z + 12);

        return Optional.of(
                new Structure.GenerationStub(antechamberPos, builder -> {
                    builder.addPiece(new NbtTemplatePiece("wellspring_antechamber", antechamberPos));
                    builder.addPiece(new NbtTemplatePiece("wellspring_basin", basinPos));
                })
        );
    }

    @Override
    public StructureType<?> type() {
        return ModStructures.WELLSPRING.get();
    }
}
