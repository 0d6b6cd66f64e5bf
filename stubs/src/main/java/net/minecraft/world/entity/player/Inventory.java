// Stand-in for the host's Inventory: keeps a player's 36 main slots, 4 armour slots and the
// offhand (slot 40), the selected hotbar slot, adding stacks, and each stack's inventory tick.
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;

    private final Player player;
    private final ItemStack[] items = new ItemStack[41];
    private int selected;

    public Inventory(Player player) {
        this.player = player;
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public int getContainerSize() { return items.length; }
    public ItemStack getItem(int slot) { return slot >= 0 && slot < items.length ? items[slot] : ItemStack.EMPTY; }
    public void setItem(int slot, ItemStack stack) { items[slot] = stack; }
    public int getSelectedSlot() { return selected; }
    public void setSelectedSlot(int slot) { selected = slot; }
    public ItemStack getSelectedItem() { return items[selected]; }

    /** Tops up stacks of the same item, then fills empty main slots; true if anything was taken. */
    public boolean add(ItemStack stack) {
        int before = stack.getCount();
        for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
            ItemStack held = items[i];
            if (!held.isEmpty() && held.getItem() == stack.getItem()) {
                int moved = Math.min(stack.getCount(), held.getMaxStackSize() - held.getCount());
                if (moved > 0) {
                    held.grow(moved);
                    stack.shrink(moved);
                }
            }
        }
        for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
            if (items[i].isEmpty()) {
                items[i] = stack.split(Math.min(stack.getCount(), stack.getMaxStackSize()));
            }
        }
        return stack.getCount() < before;
    }

    /** Runs each stack's inventory tick on the server (main hand, offhand, or no slot). */
    public void tick() {
        if (!(player.level() instanceof ServerLevel level)) return;
        for (int i = 0; i < items.length; i++) {
            if (items[i].isEmpty()) continue;
            EquipmentSlot slot = i == selected ? EquipmentSlot.MAINHAND : i == SLOT_OFFHAND ? EquipmentSlot.OFFHAND : null;
            items[i].inventoryTick(level, player, slot);
        }
    }
}
