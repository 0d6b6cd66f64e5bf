package com.milelor.waterbending.item;

import com.milelor.waterbending.client.gui.BuildingConfigScreen;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/**
 * The building tool. Using it opens the building configuration screen, from which the Arnis
 * building and city generators are run.
 */
public class BuildingToolItem extends Item {

    public BuildingToolItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(final Level level, final Player player, final InteractionHand hand) {
        // The screen is opened on the client only; what it generates reaches the server as a
        // payload. The screen's own open() holds the client references, so a server never loads them.
        if (level.isClientSide()) {
            BuildingConfigScreen.open();
        }
        // SUCCESS on both sides, so the server treats the use as handled although only the client
        // acts. The stack is never shrunk.
        return InteractionResult.SUCCESS;
    }
}
