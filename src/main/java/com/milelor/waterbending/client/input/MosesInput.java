/*
 * Counts consecutive ticks that shift+attack+use is held with scrolling and sends a part request
 * when the hold reaches 40 ticks; adding ctrl sends the even variant instead.
 */
package com.milelor.waterbending.client.input;

import com.milelor.waterbending.network.WaterPartEvenPayload;
import com.milelor.waterbending.network.WaterPartPayload;
import com.milelor.waterbending.platform.Services;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

public class MosesInput {
    // Part water combo timing
    private static int partHoldCounter = 0;
    private static final int PART_HOLD_REQUIRED = 40; // 2 seconds at 20TPS

    /**
     * Check shift+attack+use for part water (with ctrl for even part).
     * @return true if part water options are being held
     */
    public static boolean tick(Minecraft mc, Player player, boolean hasScroll, boolean ctrlDown, boolean shiftDown, boolean attackDown, boolean useKeyDown) {
        boolean partEvenCombo = ctrlDown && shiftDown && attackDown && useKeyDown && hasScroll;
        if (partEvenCombo) {
            // Both combos share one counter, so toggling ctrl mid-hold keeps the count; one
            // payload goes out per hold, on the tick the count equals 40, because the count keeps
            // rising past it.
            partHoldCounter++;
            if (partHoldCounter == PART_HOLD_REQUIRED) {
                Services.NETWORK.sendToServer(new WaterPartEvenPayload());
            }
            return true;
        }

        boolean partCombo = shiftDown && !ctrlDown && attackDown && useKeyDown && hasScroll;
        if (partCombo) {
            partHoldCounter++;
            if (partHoldCounter == PART_HOLD_REQUIRED) {
                Services.NETWORK.sendToServer(new WaterPartPayload());
            }
            return true;
        }

        // Reaching here means neither combo is held, so the count restarts from zero.
        if (!partEvenCombo) partHoldCounter = 0;
        return false;
    }
}
