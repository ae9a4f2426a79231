/*
 * Registers /tcoins, which for a player source looks up the wallet through WalletManager, sends a
 * header line and then one translatable line per Currency with its display name and balance, and
 * returns 1.
 */
package com.talvirel.command;

import com.mojang.brigadier.CommandDispatcher;
import com.talvirel.currency.Currency;
import com.talvirel.wallet.WalletData;
import com.talvirel.wallet.WalletManager;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * /tcoins — shows the player's own wallet, one line per coin tier.
 */
public class TCoinsCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
            Commands.literal("tcoins")
                .executes(ctx -> {
                    CommandSourceStack source = ctx.getSource();
                    // Sources without a player get 0 and no message, as with /tshop.
                    if (!(source.getEntity() instanceof ServerPlayer player)) return 0;
                    // The wallet comes from WalletManager, so in an FTB Teams party this shows the
                    // shared party balance, as FtbTest expects with "Copper Coin: 25".
                    WalletData wallet = WalletManager.getWallet(player);
                    source.sendSuccess(() -> Component.translatable("talvirel.command.tcoins.header"), false);
                    // Lines follow the order of Currency.values(), one per tier.
                    for (Currency c : Currency.values()) {
                        source.sendSuccess(() -> Component.translatable("talvirel.command.tcoins.line",
                                c.getDisplayName(), wallet.get(c)), false);
                    }
                    return 1;
                })
        );
    }
}
