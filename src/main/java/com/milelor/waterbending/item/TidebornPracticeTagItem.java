/*
 * Defines a lore item whose only behaviour beyond a plain Item is a two-line italic tooltip. It
 * does not override use, so right-clicking it does nothing extra.
 */
package com.milelor.waterbending.item;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/**
 * A student's practice tag.
 * No special right-click effect — purely a lore/flavour item.
 */
public class TidebornPracticeTagItem extends Item {

    /**
     * The properties go straight to Item, and nothing else is configured.
     */
    public TidebornPracticeTagItem(Properties properties) {
        super(properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay tooltipDisplay, Consumer<Component> tooltipAdder, TooltipFlag flag) {
        // The lines are added in this order, so the legible-name line shows above the follow-up
        // remark, which uses a darker shade.
        tooltipAdder.accept(
                Component.literal("A student's practice tag. The name is still legible.")
                        .withStyle(Style.EMPTY.withColor(0x999988).withItalic(true))
        );
        tooltipAdder.accept(
                Component.literal("That feels important.")
                        .withStyle(Style.EMPTY.withColor(0x777766).withItalic(true))
        );
    }
}
