/*
 * Runs the shared item tests on Fabric, which is loaded once for the class.
 */
package com.milelor.waterbending.item;

import host.FabricLauncher;

import org.junit.jupiter.api.BeforeAll;

class FabricItemsTest extends ItemsTest {

    @BeforeAll
    static void start() throws Exception {
        loader = FabricLauncher.load();
    }
}
