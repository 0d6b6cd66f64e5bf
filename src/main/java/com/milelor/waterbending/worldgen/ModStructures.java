/*
 * Holds one supplier for each custom structure type, with each supplier typed to the structure
 * class it produces. The fields are static, mutable and start out null, so get() works only after
 * a supplier has been assigned.
 */
package com.milelor.waterbending.worldgen;

import com.milelor.waterbending.worldgen.structure.archive.ArchiveStructure;
import com.milelor.waterbending.worldgen.structure.chamber.TrainingChambersStructure;
import com.milelor.waterbending.worldgen.structure.city.AshwalkerCityStructure;
import com.milelor.waterbending.worldgen.structure.elder.ElderChambersStructure;
import com.milelor.waterbending.worldgen.structure.riverbed.DryRiverbedStructure;
import com.milelor.waterbending.worldgen.structure.scattered.ScatteredFeatureStructure;
import com.milelor.waterbending.worldgen.structure.wellspring.WellspringStructure;

import java.util.function.Supplier;

import net.minecraft.world.level.levelgen.structure.StructureType;

/**
 * Registry holder for custom {@link StructureType} instances.
 */
public class ModStructures {

    /**
     * The generic parameter ties each field to its structure class. The compiler therefore rejects
     * a supplier of one structure's type stored in another structure's field, and callers get a
     * typed StructureType without casting.
     */
    public static Supplier<StructureType<ScatteredFeatureStructure>> SCATTERED_FEATURE;
    public static Supplier<StructureType<DryRiverbedStructure>>      DRY_RIVERBED;
    public static Supplier<StructureType<TrainingChambersStructure>> TRAINING_CHAMBERS;
    public static Supplier<StructureType<AshwalkerCityStructure>>    ASHWALKER_CITY;

    public static Supplier<StructureType<ArchiveStructure>>        ARCHIVE;
    public static Supplier<StructureType<ElderChambersStructure>>  ELDER_CHAMBERS;
    public static Supplier<StructureType<WellspringStructure>>     WELLSPRING;
}
