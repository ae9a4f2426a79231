/*
 * Declares the mod's items in the talvirel namespace through one DeferredRegister, one coin item
 * per Currency tier, each built lazily by the registry from the supplier that coin() returns.
 */
package com.talvirel.registry;

import com.talvirel.currency.Currency;
import com.talvirel.item.CoinItem;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModItems {

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(Registries.ITEM, "talvirel");

    /**
     * Each coin is registered under its Currency id and stacks to 99, the stack size that
     * WithdrawCoinsPacket hands out.
     */
    public static final Supplier<Item> COPPER_COIN    = coin(Currency.COPPER_COIN);
    public static final Supplier<Item> IRON_COIN      = coin(Currency.IRON_COIN);
    public static final Supplier<Item> GOLD_COIN      = coin(Currency.GOLD_COIN);
    public static final Supplier<Item> DIAMOND_COIN   = coin(Currency.DIAMOND_COIN);
    public static final Supplier<Item> NETHERITE_COIN = coin(Currency.NETHERITE_COIN);

    /**
     * The registry name is the currency's id in talvirel, e.g. talvirel:gold_coin, the id
     * LoadingTest looks up.
     */
    private static Supplier<Item> coin(Currency currency) {
        return ITEMS.register(currency.getId(), () -> new CoinItem(new Item.Properties().stacksTo(99)));
    }
}
