// Stand-in for the host's ItemStack: keeps an item with a count; EMPTY holds nothing.
package net.minecraft.world.item;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.level.ItemLike;

import org.jetbrains.annotations.Nullable;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);

    /**
     * Only item and count are kept; vanilla stacks also carry data components such as damage and
     * custom name.
     */
    @Nullable private final Item item;
    private int count;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(@Nullable ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public boolean isEmpty() { return item == null || count <= 0; }
    /** The item, or null for an empty stack. */
    @Nullable public Item getItem() { return isEmpty() ? null : item; }
    public boolean is(Item other) { return !isEmpty() && item == other; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int count) { if (this != EMPTY) this.count = count; }
    public void grow(int n) { setCount(count + n); }
    public void shrink(int n) { setCount(count - n); }
    public int getMaxStackSize() { return isEmpty() ? 64 : item.getDefaultMaxStackSize(); }
    public boolean isFoil() { return !isEmpty() && item.isFoil(this); }
    public ItemStack copy() { return isEmpty() ? EMPTY : new ItemStack(item, count); }

    /** Takes up to n items off this stack into a new one. */
    public ItemStack split(int n) {
        int taken = Math.min(n, getCount());
        ItemStack part = taken > 0 ? new ItemStack(item, taken) : EMPTY;
        shrink(taken);
        return part;
    }

    public void inventoryTick(ServerLevel level, Entity entity, @Nullable EquipmentSlot slot) {
        if (!isEmpty()) item.inventoryTick(this, level, entity, slot);
    }

    @Override public String toString() { return isEmpty() ? "0 air" : count + " " + item; }
}
