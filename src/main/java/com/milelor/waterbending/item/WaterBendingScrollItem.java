package com.milelor.waterbending.item;

import net.minecraft.world.item.Item;

/**
 * The waterbending scroll: the gate for every ability. The server checks for it anywhere in the
 * player's inventory before running an ability, and the client inputs do nothing without it.
 *
 * <p>Using it will open the ability guide screen once that client screen is wired; until then it
 * has no use behaviour of its own.</p>
 */
public class WaterBendingScrollItem extends Item {

    public WaterBendingScrollItem(Properties properties) {
        super(properties);
    }
}
