// Stand-in for the host's TooltipDisplay: keeps the tooltip display settings (the default only).
package net.minecraft.world.item.component;

public record TooltipDisplay(boolean hideTooltip) {
    public static final TooltipDisplay DEFAULT = new TooltipDisplay(false);
}
