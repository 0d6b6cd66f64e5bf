/*
 * Sends one clear request on the tick ctrl, attack, use and scroll become held together without
 * shift, and reports every tick the combo stays held.
 */
package com.milelor.waterbending.client.input;

import com.milelor.waterbending.network.WaterClearPayload;
import com.milelor.waterbending.platform.Services;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

public class ClearInput {
    /**
     * Previous tick's combo state; holding the combo for 30 ticks still sends only on the first of
     * them.
     */
    private static boolean wasClearCombo = false;

    /**
     * Check ctrl+attack+use+scroll to send a clear request.
     * @return true if combo was held this tick
     */
    public static boolean tick(Minecraft mc, Player player, boolean hasScroll, boolean ctrlDown, boolean shiftDown, boolean attackDown, boolean useKeyDown) {
        boolean clearCombo = ctrlDown && !shiftDown && attackDown && useKeyDown && hasScroll;
        if (clearCombo && !wasClearCombo) {
            Services.NETWORK.sendToServer(new WaterClearPayload());
        }
        wasClearCombo = clearCombo;
        return clearCombo;
    }
}
