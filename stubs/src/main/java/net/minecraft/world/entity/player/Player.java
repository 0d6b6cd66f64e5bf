// Stand-in for the host's Player: keeps the inventory (hands read from it), system messages,
// fall flying, and a dead player staying in the level.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);

    protected Player(Level level) {
        super(EntityType.PLAYER, level);
    }

    public Inventory getInventory() { return inventory; }
    public boolean isSpectator() { return false; }
    /**
     * Always the right arm here, unlike Minecraft, which follows the player's main-hand setting.
     */
    public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }

    /** A message to this player's chat; the server player passes it on. */
    public void sendSystemMessage(Component message) {
    }

    public void startFallFlying() { fallFlying = true; }
    public void stopFallFlying() { fallFlying = false; }

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? getInventory().getSelectedItem() : getInventory().getItem(Inventory.SLOT_OFFHAND);
    }

    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        getInventory().setItem(hand == InteractionHand.MAIN_HAND ? getInventory().getSelectedSlot() : Inventory.SLOT_OFFHAND, stack);
    }

    @Override
    public void tick() {
        super.tick();
        inventory.tick();
    }

    /** A dead player stays in the level (health 0, not alive) until the host removes it. */
    @Override
    protected void die(DamageSource source) {
    }
}
