package com.milelor.waterbending.item;

import com.milelor.waterbending.ModItems;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

/**
 * Ancient stone tablet. On its own the script is unreadable.
 *
 * <p><strong>Right-click:</strong> without the Translation Lens in the offhand, the player is shown
 * the obfuscated script and a hint that a lens could help. With the Translation Lens carried in the
 * offhand, the tablet's message is displayed to the player as a system chat message.</p>
 *
 * <p>The {@link #appendHoverText} tooltip gives diegetic flavour without spoiling the translation mechanic.</p>
 */
public class StoneTabletItem extends Item {

    // The "encoded" tablet text presented to players without the lens
    private static final String TIDEBORN_SCRIPT =
            "⸻ ∿∿ ⸻ ∴ ∿ ⸻ ∴∴ ∿∿ ⸻";

    // The translated message once the lens reveals it
    private static final String TRANSLATED_TEXT =
            "The water remembers. When the city fell, the springs were sealed. " +
            "Find the shards. Restore the flow. The tide will answer.";

    public StoneTabletItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(final Level level, final Player player, final InteractionHand hand) {
        // Messages are sent only on the server so each one reaches the player once rather than
        // being duplicated by the client.
        if (!level.isClientSide()) {
            final ItemStack offhand = player.getOffhandItem();
            // Only the offhand is checked, so a lens held in the main hand or carried in the
            // inventory does not translate.
            final boolean hasLens   = offhand.is(ModItems.TRANSLATION_LENS.get());

            if (hasLens) {
                player.sendSystemMessage(
                        Component.literal("[Translated Tablet] ")
                                .withStyle(Style.EMPTY.withColor(0x55DDCC))
                                .append(Component.literal(TRANSLATED_TEXT)
                                        .withStyle(Style.EMPTY.withColor(0xCCCCCC)))
                );
            } else {
                player.sendSystemMessage(
                        Component.literal("[Ancient Tablet] ")
                                .withStyle(Style.EMPTY.withColor(0x88776A))
                                .append(Component.literal(TIDEBORN_SCRIPT)
                                        .withStyle(Style.EMPTY
                                                .withColor(0x669990)
                                                .withObfuscated(true)))
                );
                // The hint is a separate message so it appears on its own chat line below the
                // tablet line.
                player.sendSystemMessage(
                        Component.literal("The script is unreadable. Perhaps a lens could help...")
                                .withStyle(Style.EMPTY.withColor(0x888888).withItalic(true))
                );
            }
        }
        // SUCCESS is returned on both sides and with or without the lens, so every use counts as
        // handled.
        return InteractionResult.SUCCESS;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay tooltipDisplay, Consumer<Component> tooltipAdder, TooltipFlag flag) {
        // The tooltip never mentions the lens, leaving the translation for players to find.
        tooltipAdder.accept(
                Component.literal("A stone tablet covered in ancient Tideborn script.")
                        .withStyle(Style.EMPTY.withColor(0x888888).withItalic(true))
        );
    }
}
