package com.milelor.waterbending.item;

import com.milelor.waterbending.init.ModBlocks;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

/**
 * A wellspring shard.
 *
 * <p>When held in either hand within {@value #DETECT_RANGE} blocks of a {@code wellspring_rim}
 * block, the shard emits soft soul-fire particle wisps, sent from the server.</p>
 */
public class WellspringShardItem extends Item {

    /** Range in blocks to check for a wellspring_rim block. */
    private static final int DETECT_RANGE = 5;

    public WellspringShardItem(Properties properties) {
        super(properties);
    }

    @Override
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, @Nullable EquipmentSlot slotType) {
        if (!(entity instanceof Player player)) return;
        // Game time modulo 10 runs the scan at most twice per second, since each scan reads 11 ×
        // 11 × 11 = 1331 blocks.
        if (level.getGameTime() % 10 != 0) return; // only check every 10 ticks

        // server-side tick: scan for nearby wellspring_rim
        if (slotType != EquipmentSlot.MAINHAND && slotType != EquipmentSlot.OFFHAND) return;

        // The scan is centred on the player's block position, giving a cube of DETECT_RANGE blocks
        // each way, not a sphere.
        BlockPos playerPos = player.blockPosition();
        boolean nearWellspring = false;

        outer:
        for (int dx = -DETECT_RANGE; dx <= DETECT_RANGE; dx++)
        for (int dy = -DETECT_RANGE; dy <= DETECT_RANGE; dy++)
        for (int dz = -DETECT_RANGE; dz <= DETECT_RANGE; dz++) {
            BlockPos check = playerPos.offset(dx, dy, dz);
            if (level.getBlockState(check).is(ModBlocks.WELLSPRING_RIM.get())) {
                nearWellspring = true;
                // Breaking out of the labelled loop stops after the first rim found; one is enough
                // to emit particles.
                break outer;
            }
        }

        if (nearWellspring) {
            // emit faint soul-fire wisps around the player (visible to all clients in range)
            double px = player.getX() + (level.getRandom().nextDouble() - 0.5) * 0.5;
            // Wisps start 1.0 to 1.5 blocks above the feet and within 0.25 blocks horizontally of
            // the player.
            double py = player.getY() + 1.0 + level.getRandom().nextDouble() * 0.5;
            double pz = player.getZ() + (level.getRandom().nextDouble() - 0.5) * 0.5;
            // A single particle with a small upward spread of 0.03 and a speed of 0.01 gives one
            // faint, slowly drifting wisp per check.
            level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME,
                    px, py, pz, 1, 0, 0.03, 0, 0.01);
        }
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // The enchantment glint shows on every stack whatever its contents.
        return true; // always glows
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay tooltipDisplay, Consumer<Component> tooltipAdder, TooltipFlag flag) {
        tooltipAdder.accept(
                Component.literal("It pulls toward something below the city.")
                        .withStyle(Style.EMPTY.withColor(0x55CCBB).withItalic(true))
        );
        tooltipAdder.accept(
                Component.literal("Something that remembers being open.")
                        .withStyle(Style.EMPTY.withColor(0x44AA99).withItalic(true))
        );
    }
}
