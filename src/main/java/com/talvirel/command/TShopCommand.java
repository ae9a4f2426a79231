/*
 * Registers the /tshop command tree on the server. The bare command syncs shop data and the
 * sender's wallet, then tells the client to open the shop. Operator branches toggle a per-session
 * edit mode, change or read balances, and save the shop as the default, while any player can pay
 * coins to another. The static editModePlayers set is changed only by the editmode branch and read
 * through isEditMode; it lives in memory only.
 */
package com.talvirel.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.talvirel.currency.Currency;
import com.talvirel.network.EditModeSyncPacket;
import com.talvirel.network.OpenShopPacket;
import com.talvirel.shop.ShopDataManager;
import com.talvirel.wallet.WalletManager;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * /tshop  — sync shop data and wallet to the player and open the shop GUI.
 * /tshop editmode — toggle edit mode (op only); edit mode is session-only.
 * /tshop savedefault — overwrite config/talvirel/default_shop.json with current state (op only).
 */
public class TShopCommand {

    /** Players who have toggled edit mode this session. */
    private static final Set<UUID> editModePlayers = new HashSet<>();

    /**
     * Edit mode is tracked by UUID, so it lasts for the whole server session and follows a player
     * across reconnects and respawns.
     */
    public static boolean isEditMode(ServerPlayer player) {
        return editModePlayers.contains(player.getUUID());
    }

    /**
     * Brigadier checks each requires() predicate before showing or running a branch, so operator
     * branches are hidden from other players.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
            Commands.literal("tshop")
                // No permission requirement — all players can open the shop GUI
                .executes(ctx -> {
                    CommandSourceStack source = ctx.getSource();
                    // The console and command blocks have no player entity; they get result 0 and
                    // no message.
                    if (!(source.getEntity() instanceof ServerPlayer player)) return 0;
                    ShopDataManager mgr = ShopDataManager.getInstance();
                    // Shop data and wallet are sent before the open packet so the data reaches the
                    // client before the screen asks for it.
                    mgr.syncToPlayer(player);
                    WalletManager.syncToPlayer(player);
                    PacketDistributor.sendToPlayer(player, new OpenShopPacket());
                    return 1;
                })
                // /tshop editmode — toggle edit mode (op only)
                .then(Commands.literal("editmode")
                    .requires(src -> src.hasPermission(2))
                    .executes(ctx -> {
                        CommandSourceStack source = ctx.getSource();
                        if (!(source.getEntity() instanceof ServerPlayer player)) return 0;

                        // Set.add returns false when the UUID is already present; that case turns
                        // edit mode off, e.g. a first run gives ON and a second gives OFF.
                        boolean nowEnabled = editModePlayers.add(player.getUUID());
                        if (!nowEnabled) editModePlayers.remove(player.getUUID());

                        // The client is told the new state so its UI can match the server's flag.
                        PacketDistributor.sendToPlayer(player, new EditModeSyncPacket(nowEnabled));
                        source.sendSuccess(
                            () -> Component.literal("Edit mode " + (nowEnabled ? "§aON" : "§cOFF")),
                            false);
                        return 1;
                    })
                )
                // /tshop pay <player> <currency> <amount> — any player can send coins to another
                .then(Commands.literal("pay")
                    .then(Commands.argument("player", EntityArgument.player())
                        .then(Commands.argument("currency", StringArgumentType.word())
                            .then(Commands.argument("amount", IntegerArgumentType.integer(1))
                                .executes(ctx -> {
                                    CommandSourceStack source = ctx.getSource();
                                    // Only a player can pay, since coins are taken from the
                                    // sender's own wallet.
                                    if (!(source.getEntity() instanceof ServerPlayer sender)) return 0;

                                    ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
                                    // An identity check is enough here, since both refer to live
                                    // player objects from the same server.
                                    if (target == sender) {
                                        source.sendFailure(Component.translatable("talvirel.command.pay.self"));
                                        return 0;
                                    }

                                    String currId = StringArgumentType.getString(ctx, "currency");
                                    // integer(1) makes Brigadier reject 0 and negative amounts
                                    // before this code runs.
                                    int amount    = IntegerArgumentType.getInteger(ctx, "amount");

                                    // Currency ids are looked up at run time because the argument
                                    // is a free word; null means no match.
                                    Currency currency = Currency.byId(currId);
                                    if (currency == null) {
                                        source.sendFailure(Component.literal("Unknown currency: " + currId));
                                        return 0;
                                    }

                                    // Coins are taken before the target is paid, and the target is
                                    // credited only if the spend succeeded.
                                    boolean ok = WalletManager.spendCoins(sender, currency, amount);
                                    if (!ok) {
                                        source.sendFailure(Component.translatable("talvirel.shop.insufficient_funds"));
                                        return 0;
                                    }
                                    // Crediting happens only after a successful spend, so a failed
                                    // payment changes neither wallet.
                                    WalletManager.addCoins(target, currency, amount);

                                    // The translated text is used as a format pattern filled with
                                    // amount, currency display name and target name, in that
                                    // order.
                                    String sentMsg = String.format(
                                        Component.translatable("talvirel.command.pay.sent").getString(),
                                        amount, currency.getDisplayName(), target.getName().getString());
                                    // false keeps the confirmation to the sender and does not echo
                                    // it to operators.
                                    source.sendSuccess(
                                        () -> Component.literal(sentMsg).withStyle(ChatFormatting.GREEN),
                                        false);
                                    String recvMsg = String.format(
                                        Component.translatable("talvirel.command.pay.received").getString(),
                                        amount, currency.getDisplayName(), sender.getName().getString());
                                    // The receiver is told directly, using the same argument order
                                    // with the sender's name.
                                    target.sendSystemMessage(
                                        Component.literal(recvMsg).withStyle(ChatFormatting.GREEN));
                                    return 1;
                                })
                            )
                        )
                    )
                )
                // /tshop wallet — op commands for managing player coin balances
                .then(Commands.literal("wallet")
                    .requires(src -> src.hasPermission(2))
                    .then(Commands.argument("player", EntityArgument.player())
                        .then(Commands.argument("currency", StringArgumentType.word())
                            // /tshop wallet <player> <currency> add <amount>
                            .then(Commands.literal("add")
                                .then(Commands.argument("amount", IntegerArgumentType.integer(1))
                                    .executes(ctx -> {
                                        // This branch needs no player source, so the console can
                                        // also grant coins.
                                        ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
                                        String currId = StringArgumentType.getString(ctx, "currency");
                                        int amount = IntegerArgumentType.getInteger(ctx, "amount");
                                        Currency currency = Currency.byId(currId);
                                        if (currency == null) {
                                            // The error lists the accepted currency ids to help
                                            // the operator retype the command.
                                            ctx.getSource().sendFailure(Component.literal(
                                                "Unknown currency: " + currId + ". Valid: copper_coin, iron_coin, gold_coin, diamond_coin, netherite_coin"));
                                            return 0;
                                        }
                                        WalletManager.addCoins(target, currency, amount);
                                        // true also reports the change to other operators and the
                                        // server log, unlike the read-only get branch.
                                        ctx.getSource().sendSuccess(
                                            () -> Component.literal("Added " + amount + " " + currId + " to " + target.getName().getString()),
                                            true);
                                        return 1;
                                    })
                                )
                            )
                            // /tshop wallet <player> <currency> set <amount>
                            .then(Commands.literal("set")
                                .then(Commands.argument("amount", IntegerArgumentType.integer(0))
                                    .executes(ctx -> {
                                        // integer(0) lets set clear a balance to zero, which add's
                                        // minimum of 1 does not allow.
                                        ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
                                        String currId = StringArgumentType.getString(ctx, "currency");
                                        int amount = IntegerArgumentType.getInteger(ctx, "amount");
                                        Currency currency = Currency.byId(currId);
                                        if (currency == null) {
                                            ctx.getSource().sendFailure(Component.literal("Unknown currency: " + currId));
                                            return 0;
                                        }
                                        // Replaces the balance for this one currency; other
                                        // currencies are untouched.
                                        WalletManager.setCoins(target, currency, amount);
                                        ctx.getSource().sendSuccess(
                                            () -> Component.literal("Set " + currId + " to " + amount + " for " + target.getName().getString()),
                                            true);
                                        return 1;
                                    })
                                )
                            )
                            // /tshop wallet <player> <currency> get
                            .then(Commands.literal("get")
                                .executes(ctx -> {
                                    ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
                                    String currId = StringArgumentType.getString(ctx, "currency");
                                    Currency currency = Currency.byId(currId);
                                    if (currency == null) {
                                        ctx.getSource().sendFailure(Component.literal("Unknown currency: " + currId));
                                        return 0;
                                    }
                                    // Reads the server-side wallet directly, without syncing
                                    // anything to either player.
                                    int bal = WalletManager.getWallet(target).get(currency);
                                    ctx.getSource().sendSuccess(
                                        () -> Component.literal(target.getName().getString() + " has " + bal + " " + currId),
                                        false);
                                    return 1;
                                })
                            )
                        )
                    )
                )
                // /tshop savedefault — write current shop state to config/talvirel/default_shop.json
                .then(Commands.literal("savedefault")
                    .requires(src -> src.hasPermission(2))
                    .executes(ctx -> {
                        // Writes the current shop state to the default file; the message below
                        // names that path.
                        ShopDataManager.getInstance().saveDefault();
                        // The translated success text is followed on a new line by the file path
                        // in white.
                        ctx.getSource().sendSuccess(
                            () -> Component.translatable("talvirel.command.savedefault.success")
                                .withStyle(ChatFormatting.GREEN)
                                .append(Component.literal("\nconfig/talvirel/default_shop.json")
                                    .withStyle(ChatFormatting.WHITE)),
                            false);
                        return 1;
                    })
                )
        );
    }
}
