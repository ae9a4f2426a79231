/*
 * Registers one creative mode tab in the talvirel namespace, titled by the translation key
 * itemGroup.talvirel. It shows the gold coin as its icon and lists the five coin items from
 * ModItems.
 */
package com.talvirel.registry;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModCreativeTabs {

    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "talvirel");

    public static final Supplier<CreativeModeTab> TYCOON_TAB =
            CREATIVE_TABS.register("talvirel", () -> CreativeModeTab.builder()
                            .title(Component.translatable("itemGroup.talvirel"))
                            .icon(() -> new ItemStack(ModItems.GOLD_COIN.get()))
                            .displayItems((params, output) -> {
                                // The icon supplier and this lambda run only when the tab is built
                                // for display, after item registration, so the ModItems suppliers
                                // can be resolved here. The accept order is the order players see,
                                // from copper to netherite.
                                output.accept(ModItems.COPPER_COIN.get());
                                output.accept(ModItems.IRON_COIN.get());
                                output.accept(ModItems.GOLD_COIN.get());
                                output.accept(ModItems.DIAMOND_COIN.get());
                                output.accept(ModItems.NETHERITE_COIN.get());
                            })
                    .build());
}
