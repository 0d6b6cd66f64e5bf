package com.milelor.waterbending.item;

import net.minecraft.world.item.Item;

/**
 * An Ashwalker official's seal.
 * No special right-click effect — purely a lore item.
 */
public class AshwalkerOfficialSealItem extends Item {

    /**
     * No overrides, so it behaves as a plain item.
     */
    public AshwalkerOfficialSealItem(Properties properties) {
        super(properties);
    }
}
