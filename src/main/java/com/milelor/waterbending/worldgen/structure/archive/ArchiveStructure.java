package com.milelor.waterbending.worldgen.structure.archive;

import com.mojang.serialization.MapCodec;
import com.milelor.waterbending.worldgen.ModStructures;
import com.milelor.waterbending.worldgen.structure.NbtTemplatePiece;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

/**
 * Places the "archive" template, the flooded hall with its access tunnel, buried at a fixed depth
 * below the chunk's minimum corner.
 */
public class ArchiveStructure extends Structure {

    /**
     * The structure has no fields of its own, so the codec carries only the common settings.
     */
    public static final MapCodec<ArchiveStructure> CODEC = simpleCodec(ArchiveStructure::new);

    public ArchiveStructure(Structure.StructureSettings settings) {
        super(settings);
    }

    @Override
    protected Optional<Structure.GenerationStub> findGenerationPoint(Structure.GenerationContext ctx) {
        // Anchored at the chunk's minimum corner, so the chunk fixes X and Z and only the depth is
        // random.
        int x = ctx.chunkPos().getMinBlockX();
        int z = ctx.chunkPos().getMinBlockZ();
        // The base Y is somewhere from 25 to 35 inclusive, independent of terrain height, so the
        // hall and its tunnel stay underground.
        int baseY = 25 + ctx.random().nextInt(11);
        // The stub and the piece share this origin, so the template's (0, 0, 0) corner sits
        // exactly here.
        BlockPos origin = new BlockPos(x, baseY, z);

        // The whole archive is one template, so a single piece covers it.
        return Optional.of(new Structure.GenerationStub(origin, builder ->
                builder.addPiece(new NbtTemplatePiece("archive", origin))));
    }

    @Override
    public StructureType<?> type() {
        return ModStructures.ARCHIVE.get();
    }
}
