/*
 * Moves coin items from a player's inventory into their wallet when the client asks. The payload
 * is empty, so the request itself is the message. On the main thread the handler walks each
 * inventory slot and looks up the currency bound to the slot's item id. For each match it credits
 * the stack to WalletManager and then clears the slot.
 */
package com.talvirel.network;

import com.talvirel.currency.Currency;
import com.talvirel.wallet.WalletManager;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record DepositCoinsPacket() implements CustomPacketPayload {
    public static final Type<DepositCoinsPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("talvirel", "deposit_coins"));

    public static final StreamCodec<FriendlyByteBuf, DepositCoinsPacket> STREAM_CODEC = StreamCodec.of(
            (buf, pkt) -> {},
            buf -> new DepositCoinsPacket()
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(DepositCoinsPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) return;

            // Scan the player's whole inventory for coins
            for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                ItemStack stack = player.getInventory().getItem(i);
                if (stack.isEmpty()) continue;

                ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
                Currency currency = Currency.byItemId(itemId);

                // Items with no bound currency give null and stay where they are. Example: a slot
                // holding 32 of a coin item adds 32 of that currency and is then set to empty, so
                // the whole stack moves and none is left behind.
                if (currency != null) {
                    int count = stack.getCount();
                    WalletManager.addCoins(player, currency, count);
                    player.getInventory().setItem(i, ItemStack.EMPTY);
                }
            }
        });
    }
}
