// Stand-in for Minecraft's EnchantedBookItem, which can't be had here.
package net.minecraft.world.item;

import net.minecraft.world.item.enchantment.EnchantmentInstance;

public class EnchantedBookItem extends Item {

    public EnchantedBookItem(Properties properties) { super(properties); }

    /** A book holding the enchantment as a stored enchantment. */
    public static ItemStack createForEnchantment(EnchantmentInstance instance) {
        ItemStack book = new ItemStack(Items.ENCHANTED_BOOK);
        book.getComponentsPatch().storedEnchantments().put(instance.enchantment(), instance.level());
        return book;
    }
}
