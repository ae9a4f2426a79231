/*
 * Client-to-server request to buy a fixed shop entry by its id. On the server thread it finds the
 * entry in the shop data, charges the player through the wallet, and gives the item. It then
 * reports the outcome to the client with a BuyResultPacket.
 */
package com.talvirel.network;

import com.talvirel.shop.ShopDataManager;
import com.talvirel.shop.ShopEntry;
import com.talvirel.wallet.WalletManager;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record BuyItemPacket(ResourceLocation entryId) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<BuyItemPacket> TYPE =
            new CustomPacketPayload.Type<>(
                    ResourceLocation.fromNamespaceAndPath("talvirel", "buy_item"));

    /**
     * Only the entry id travels. Price, currency and item come from server-side shop data, not
     * from the client.
     */
    public static final StreamCodec<FriendlyByteBuf, BuyItemPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> buf.writeResourceLocation(pkt.entryId()),
                    buf -> new BuyItemPacket(buf.readResourceLocation())
            );

    public static void handle(BuyItemPacket pkt, IPayloadContext ctx) {
        // enqueueWork runs the body on the main server thread, where inventories and wallets are
        // handled.
        ctx.enqueueWork(() -> {
            // Packets whose context player is not a server player are ignored.
            if (!(ctx.player() instanceof ServerPlayer player)) return;

            // Find entry from shop data
            ShopEntry entry = ShopDataManager.getInstance().getEntries().stream()
                    .filter(e -> e.id().equals(pkt.entryId()))
                    .findFirst()
                    .orElse(null);

            if (entry == null) {
                player.displayClientMessage(Component.literal("Unknown shop entry."), true);
                return;
            }

            // Coins are charged before the stack is created. If spending fails, no item is given
            // and the client gets a failure result.
            boolean success = WalletManager.spendCoins(player, entry.currency(), entry.cost());

            if (!success) {
                PacketDistributor.sendToPlayer(player, new BuyResultPacket(false,
                        Component.translatable("talvirel.shop.insufficient_funds").getString()));
                return;
            }

            // Give item to player
            ItemStack stack = entry.createStack(player.registryAccess());
            // When the inventory cannot take the whole stack, the stack is dropped into the world
            // at the player.
            if (!player.getInventory().add(stack)) {
                player.drop(stack, false);
            }

            // The translated pattern is resolved on the server with getString and filled by
            // String.format, amount first and resolved name second. The client receives finished
            // text.
            String purchasedMsg = String.format(
                    Component.translatable("talvirel.shop.purchased").getString(),
                    entry.amount(), entry.resolvedName(player.registryAccess()));
            PacketDistributor.sendToPlayer(player, new BuyResultPacket(true, purchasedMsg));
        });
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
