package com.milelor.waterbending.item;

import net.minecraft.world.item.Item;

/**
 * The translation lens. It does nothing by itself; {@link StoneTabletItem} checks for it in the
 * offhand and shows the translated text when it is there.
 */
public class TranslationLensItem extends Item {

    /**
     * No overrides; it matters only by being in the offhand.
     */
    public TranslationLensItem(Properties properties) {
        super(properties);
    }
}
