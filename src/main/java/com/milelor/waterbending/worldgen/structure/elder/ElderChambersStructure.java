/*
 * Places the elder chambers structure. For each chunk it is tried in, it picks a base height and
 * always returns a stub of three template pieces: a vertical shaft, an antechamber and a chamber.
 * baseY is 10 plus nextInt(11), so it lies from 10 to 20. With 10, the shaft top is at y = 50, the
 * antechamber is at y = 10 and the chamber is 22 blocks further along z. Since the method returns
 * Optional.of unconditionally, the result is never empty.
 */
package com.milelor.waterbending.worldgen.structure.elder;

import com.mojang.serialization.MapCodec;
import com.milelor.waterbending.worldgen.ModStructures;
import com.milelor.waterbending.worldgen.structure.NbtTemplatePiece;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

public class ElderChambersStructure extends Structure {

    /**
     * The codec reads only the common structure settings.
     */
    public static final MapCodec<ElderChambersStructure> CODEC = simpleCodec(ElderChambersStructure::new);

    public ElderChambersStructure(Structure.StructureSettings settings) {
        super(settings);
    }

    @Override
    protected Optional<Structure.GenerationStub> findGenerationPoint(Structure.GenerationContext ctx) {
        int x = ctx.chunkPos().getMinBlockX();
        int z = ctx.chunkPos().getMinBlockZ();
        int baseY = 10 + ctx.random().nextInt(11);

        BlockPos shaftTop = new BlockPos(x, baseY + 40, z);
        BlockPos antechamberPos = new BlockPos(x, baseY, z);
        BlockPos chamberPos = new BlockPos(x, baseY, z + 22);

        return Optional.of(
                new Structure.GenerationStub(antechamberPos, builder -> {
                    // The shaft's template starts at its floor, 41 layers below its top.
                    builder.addPiece(new NbtTemplatePiece("elder_shaft", shaftTop.below(41)));
                    builder.addPiece(new NbtTemplatePiece("elder_antechamber", antechamberPos));
                    builder.addPiece(new NbtTemplatePiece("elder_chamber", chamberPos));
                })
        );
    }

    @Override
    public StructureType<?> type() {
        return ModStructures.ELDER_CHAMBERS.get();
    }
}
