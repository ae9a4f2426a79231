/*
 * Pushes one player's wallet balances from the server to the client. The payload is one int per
 * currency, written and read in Currency.values() order. On receipt the work is queued and handed
 * to ClientPacketHandlers only when running on the physical client.
 */
package com.talvirel.network;

import com.talvirel.client.ClientPacketHandlers;
import com.talvirel.currency.Currency;
import com.talvirel.wallet.WalletData;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * S2C packet carrying the player's wallet balance.
 */
public record WalletSyncPacket(WalletData wallet) implements CustomPacketPayload {

    public static final Type<WalletSyncPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("talvirel", "wallet_sync"));

    public static final StreamCodec<FriendlyByteBuf, WalletSyncPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> encode(buf, packet),
            buf -> decode(buf)
    );

    /**
     * Writes one int per currency in Currency.values() order, with no count prefix. Five
     * currencies take 20 bytes. Both sides must share the same Currency set and order.
     */
    private static void encode(FriendlyByteBuf buf, WalletSyncPacket packet) {
        for (Currency c : Currency.values()) {
            buf.writeInt(packet.wallet().get(c));
        }
    }

    private static WalletSyncPacket decode(FriendlyByteBuf buf) {
        // The wallet is rebuilt from scratch by setting each currency in the same values() order
        // encode used. A mismatch in currency count or order would shift every balance read after
        // it.
        WalletData data = new WalletData();
        for (Currency c : Currency.values()) {
            data.set(c, buf.readInt());
        }
        return new WalletSyncPacket(data);
    }

    public static void handle(WalletSyncPacket packet, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // This guard keeps the client-only handler from being called when the code runs on a
            // dedicated server.
            if (FMLEnvironment.dist.isClient()) {
                ClientPacketHandlers.handleWalletSync(packet);
            }
        });
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
