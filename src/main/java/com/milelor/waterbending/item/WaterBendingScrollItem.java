package com.milelor.waterbending.item;

import com.milelor.waterbending.client.gui.AbilityGuiScreen;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/**
 * The waterbending scroll: the gate for every ability. The server checks for it anywhere in the
 * player's inventory before running an ability, and the client inputs do nothing without it.
 *
 * <p><strong>Right-click:</strong> opens the ability guide screen on the client.</p>
 */
public class WaterBendingScrollItem extends Item {

    public WaterBendingScrollItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(final Level level, final Player player, final InteractionHand hand) {
        // The guide is a client screen, so only the client opens it; the server has nothing to do.
        // The screen's own open() holds the client references, so a server never loads them.
        if (level.isClientSide()) {
            AbilityGuiScreen.open();
        }
        // Returned on both sides, so the server treats the use as handled too. The stack is never
        // shrunk, so the scroll that gates the abilities stays in the inventory.
        return InteractionResult.SUCCESS;
    }
}
