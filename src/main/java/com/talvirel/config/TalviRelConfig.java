/*
 * Declares the common config holding the four coin exchange rates, built once in the static block
 * and registered under its own file name. rate turns a lower tier's index into the rate for
 * stepping up to the next tier.
 */
package com.talvirel.config;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class TalviRelConfig {

    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.IntValue COPPER_TO_IRON;
    public static final ModConfigSpec.IntValue IRON_TO_GOLD;
    public static final ModConfigSpec.IntValue GOLD_TO_DIAMOND;
    public static final ModConfigSpec.IntValue DIAMOND_TO_NETHERITE;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        // Every rate key is defined inside the exchange_rates section opened here and closed by
        // pop.
        builder.comment("Currency exchange rates (how many of a lower coin = 1 of the next tier)").push("exchange_rates");

        // The 2 to 10000 range keeps every rate at 2 or above, so one coin of a higher tier is
        // always worth more than one coin of the tier below.
        COPPER_TO_IRON = builder
                .comment("How many Copper Coins = 1 Iron Coin")
                .defineInRange("copper_to_iron", 100, 2, 10000);

        IRON_TO_GOLD = builder
                .comment("How many Iron Coins = 1 Gold Coin")
                .defineInRange("iron_to_gold", 100, 2, 10000);

        GOLD_TO_DIAMOND = builder
                .comment("How many Gold Coins = 1 Diamond Coin")
                .defineInRange("gold_to_diamond", 100, 2, 10000);

        DIAMOND_TO_NETHERITE = builder
                .comment("How many Diamond Coins = 1 Netherite Coin")
                .defineInRange("diamond_to_netherite", 100, 2, 10000);

        builder.pop();
        SPEC = builder.build();
    }

    public static void register(ModContainer container) {
        container.registerConfig(ModConfig.Type.COMMON, SPEC, "tshop_coin.toml");
    }

    /**
     * Index 0 is copper-to-iron, up through 3 for diamond-to-netherite. Any other index, including
     * 4 for netherite, which has no higher tier, gets 100.
     */
    public static int rate(int lowerIndex) {
        return switch (lowerIndex) {
            case 0 -> COPPER_TO_IRON.get();
            case 1 -> IRON_TO_GOLD.get();
            case 2 -> GOLD_TO_DIAMOND.get();
            case 3 -> DIAMOND_TO_NETHERITE.get();
            default -> 100;
        };
    }
}
