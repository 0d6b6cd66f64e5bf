package com.milelor.waterbending.item;

import net.minecraft.world.item.Item;

/**
 * The building tool. Using it will open the building configuration screen, from which the Arnis
 * building and city generators are run, once that client screen is wired; until then it has no
 * use behaviour of its own.
 */
public class BuildingToolItem extends Item {

    public BuildingToolItem(Properties properties) {
        super(properties);
    }
}
