// Stand-in for Minecraft's Player, which can't be had here.
package net.minecraft.world.entity.player;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public abstract class Player extends Entity {

    /** Where the messages a player gets are shown: {@code [NAME] text}. The host sets it. */
    public static Consumer<String> output = System.out::println;

    protected Player(String name) { super(name); }

    public abstract Inventory getInventory();

    public abstract boolean hasPermissions(int level);

    public ItemStack getMainHandItem() { return getInventory().getSelected(); }

    /** There is no off hand here. */
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? getMainHandItem() : ItemStack.EMPTY;
    }

    /** Shows a message in chat, or on the action bar. */
    public void displayClientMessage(Component message, boolean actionBar) {
        output.accept("[" + getName().getString() + "] " + (actionBar ? "(action bar) " : "") + message.getString());
    }

    @Override
    public void sendSystemMessage(Component message) { displayClientMessage(message, false); }
}
