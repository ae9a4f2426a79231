/*
 * Makes a coin item deposit the whole held stack into the player's wallet when used. On the server
 * it maps the item's registry key to a Currency, credits that many coins, empties the stack and
 * shows a confirmation. The client side and items that map to no tier fall through as pass.
 */
package com.talvirel.item;

import com.talvirel.currency.Currency;
import com.talvirel.wallet.WalletManager;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class CoinItem extends Item {

    public CoinItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            Currency currency = Currency.byItemId(getRegistryName(stack));
            if (currency != null) {
                // The whole stack is deposited: using 32 iron coins adds 32 to the wallet and
                // shrinks the stack to 0.
                int count = stack.getCount();
                WalletManager.addCoins(serverPlayer, currency, count);
                stack.shrink(count);
                // The true flag shows the message above the hotbar instead of in chat.
                serverPlayer.displayClientMessage(
                        Component.translatable("item.talvirel.coin.deposited", count,
                                Component.translatable("item.talvirel." + currency.getId())),
                        true);
                return InteractionResultHolder.consume(stack);
            }
        }
        return InteractionResultHolder.pass(stack);
    }

    private ResourceLocation getRegistryName(ItemStack stack) {
        return BuiltInRegistries.ITEM.getKey(stack.getItem());
    }
}
