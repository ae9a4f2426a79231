/*
 * Declares a second common config holding the titles shown on the shop and market screens, stored
 * in a TOML file separate from the exchange rates. shopTitle and marketTitle read the current
 * values.
 */
package com.talvirel.config;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class TalviRelNameConfig {

    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.ConfigValue<String> SHOP_TITLE;
    public static final ModConfigSpec.ConfigValue<String> MARKET_TITLE;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        builder.comment("TalviRel display name settings").push("display");

        SHOP_TITLE = builder
                .comment("Title displayed at the top of the Shop screen")
                .define("shop_title", "Tycoon Shop");

        MARKET_TITLE = builder
                .comment("Title displayed at the top of the Market screen")
                .define("market_title", "Player Market");

        builder.pop();
        SPEC = builder.build();
    }

    public static void register(ModContainer container) {
        container.registerConfig(ModConfig.Type.COMMON, SPEC, "tshop_name.toml");
    }

    /**
     * Reads the config value on every call; nothing is cached in this class.
     */
    public static String shopTitle() {
        return SHOP_TITLE.get();
    }

    public static String marketTitle() {
        return MARKET_TITLE.get();
    }
}
