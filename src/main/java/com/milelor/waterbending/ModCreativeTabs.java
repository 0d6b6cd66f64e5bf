/*
 * Holds a static, reassignable supplier for the mod's creative tab, null until assigned.
 */
package com.milelor.waterbending;

import java.util.function.Supplier;

import net.minecraft.world.item.CreativeModeTab;

public class ModCreativeTabs {
    public static Supplier<CreativeModeTab> WATERBENDING_TAB;
}
