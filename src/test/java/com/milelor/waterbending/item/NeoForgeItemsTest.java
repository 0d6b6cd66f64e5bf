/*
 * Runs the shared item tests on NeoForge, starting from the mod's NeoForge entry class, once for
 * the class.
 */
package com.milelor.waterbending.item;

import host.NeoForgeLauncher;

import org.junit.jupiter.api.BeforeAll;

class NeoForgeItemsTest extends ItemsTest {

    @BeforeAll
    static void start() throws Exception {
        loader = NeoForgeLauncher.load("com.milelor.waterbending.neoforge.WaterBendingNeoForge");
    }
}
