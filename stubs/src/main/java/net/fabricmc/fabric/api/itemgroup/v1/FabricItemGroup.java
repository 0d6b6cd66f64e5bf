// Stand-in for Fabric API's FabricItemGroup: keeps the creative tab builder for tabs Fabric places
// itself (no row and column given).
package net.fabricmc.fabric.api.itemgroup.v1;

import net.minecraft.world.item.CreativeModeTab;

public final class FabricItemGroup {
    private FabricItemGroup() {}

    public static CreativeModeTab.Builder builder() {
        return CreativeModeTab.builder();
    }
}
