/*
 * Both values are created once at class load and shared across the mod.
 */
package com.milelor.waterbending;

import com.mojang.logging.LogUtils;

import org.slf4j.Logger;

/** Shared constants and SLF4J logger. */
public class WaterBendingConstants {
    public static final String MODID = "waterbending";
    public static final Logger LOGGER = LogUtils.getLogger();
}
