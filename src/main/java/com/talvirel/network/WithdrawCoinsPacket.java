package com.talvirel.network;

import com.talvirel.currency.Currency;
import com.talvirel.wallet.WalletManager;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * C2S packet: client requests withdrawing specific coin amounts from their wallet.
 * The server validates, removes from wallet, and gives the physical coins to the player's inventory.
 */
public record WithdrawCoinsPacket(Map<Currency, Integer> amounts) implements CustomPacketPayload {

    public static final Type<WithdrawCoinsPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("talvirel", "withdraw_coins"));

    /**
     * Layout is an int pair count, then (currency index, amount) pairs.
     */
    public static final StreamCodec<FriendlyByteBuf, WithdrawCoinsPacket> STREAM_CODEC = StreamCodec.of(
            (buf, pkt) -> {
                buf.writeInt(pkt.amounts().size());
                pkt.amounts().forEach((c, a) -> {
                    buf.writeInt(c.getIndex());
                    buf.writeInt(a);
                });
            },
            buf -> {
                int size = buf.readInt();
                Map<Currency, Integer> map = new EnumMap<>(Currency.class);
                for (int i = 0; i < size; i++) {
                    Currency c = Currency.byIndex(buf.readInt());
                    int a = buf.readInt();
                    // Unknown indices and non-positive amounts are dropped. Because this is an
                    // EnumMap, a repeated currency keeps its last amount.
                    if (c != null && a > 0) map.put(c, a);
                }
                return new WithdrawCoinsPacket(map);
            }
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(WithdrawCoinsPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) return;

            // Each currency is handled independently, so one that can't be paid is skipped while
            // the others still go through. The wallet is synced once after the loop.
            for (Map.Entry<Currency, Integer> entry : pkt.amounts().entrySet()) {
                Currency currency = entry.getKey();
                int needed = entry.getValue();
                if (needed <= 0) continue;

                // Take the amount from the wallet; skip if it can't be spent
                boolean success = WalletManager.spendCoins(player, currency, needed);
                // Coins leave the wallet before any items are created, so a failed spend hands out
                // nothing.
                if (!success) continue;

                // Get the coin item from the currency
                Item item = BuiltInRegistries.ITEM
                        .get(currency.getItemId());
                if (item == null) {
                    // Refund if item not found
                    WalletManager.addCoins(player, currency, needed);
                    continue;
                }

                // Give the physical coins (max stack 99 each)
                int remaining = needed;
                while (remaining > 0) {
                    int stackSize = Math.min(remaining, 99);
                    ItemStack stack = new ItemStack(item, stackSize);
                    // A stack that doesn't fit in the inventory is dropped at the player instead
                    // of being lost.
                    if (!player.getInventory().add(stack)) {
                        // Drop overflow on the ground
                        player.drop(stack, false);
                    }
                    remaining -= stackSize;
                }
            }

            // Re-sync wallet after withdrawal
            WalletManager.syncToPlayer(player);
        });
    }
}
