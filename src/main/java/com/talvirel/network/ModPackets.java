/*
 * Registers each of the mod's network payloads with NeoForge, binding its type id and stream codec
 * to its static handle method. Registration runs when RegisterPayloadHandlersEvent fires. The
 * payloads fall into three groups: server-to-client sync and screen messages, client-to-server
 * wallet, trade and shop-editing requests, and client-to-server player market actions. The
 * handlers shown here queue their work on the main thread and decide there what to act on.
 */
package com.talvirel.network;

import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class ModPackets {

    /**
     * Each handler is called with the decoded payload and a context; the shown handlers use the
     * context to find the sending player and to queue work on the main thread.
     */
    public static void register(RegisterPayloadHandlersEvent event) {
        // This version string is compared between the two sides when they connect, so it stands
        // for the wire format of every codec registered below.
        PayloadRegistrar registrar = event.registrar("1");

        // ===== Server -> Client =====
        registrar.playToClient(
                BuyResultPacket.TYPE,
                BuyResultPacket.STREAM_CODEC,
                (payload, context) -> BuyResultPacket.handle(payload, context)
        );

        // Client-bound payloads are registered with playToClient and are handled on the receiving
        // client during play. The shown ones, such as this one, also check the physical side
        // before calling into ClientPacketHandlers.
        registrar.playToClient(
                EditModeSyncPacket.TYPE,
                EditModeSyncPacket.STREAM_CODEC,
                (payload, context) -> EditModeSyncPacket.handle(payload, context)
        );

        registrar.playToClient(
                WalletSyncPacket.TYPE,
                WalletSyncPacket.STREAM_CODEC,
                (payload, context) -> WalletSyncPacket.handle(payload, context)
        );

        registrar.playToClient(
                OpenShopPacket.TYPE,
                OpenShopPacket.STREAM_CODEC,
                (payload, context) -> OpenShopPacket.handle(payload, context)
        );

        registrar.playToClient(
                ShopDataSyncPacket.TYPE,
                ShopDataSyncPacket.STREAM_CODEC,
                (payload, context) -> ShopDataSyncPacket.handle(payload, context)
        );

        registrar.playToClient(
                MarketSyncPacket.TYPE,
                MarketSyncPacket.STREAM_CODEC,
                (payload, context) -> MarketSyncPacket.handle(payload, context)
        );

        // ===== Client -> Server =====
        registrar.playToServer(
                DepositCoinsPacket.TYPE,
                DepositCoinsPacket.STREAM_CODEC,
                (payload, context) -> DepositCoinsPacket.handle(payload, context)
        );

        // Server-bound payloads are registered with playToServer. The shown handlers take the
        // sender from the context as a ServerPlayer and do nothing without one. Of the
        // shop-editing requests listed here, the two delete handlers also require permission level
        // 2.
        registrar.playToServer(
                WithdrawCoinsPacket.TYPE,
                WithdrawCoinsPacket.STREAM_CODEC,
                (payload, context) -> WithdrawCoinsPacket.handle(payload, context)
        );

        registrar.playToServer(
                SellItemPacket.TYPE,
                SellItemPacket.STREAM_CODEC,
                (payload, context) -> SellItemPacket.handle(payload, context)
        );

        registrar.playToServer(
                BuyItemPacket.TYPE,
                BuyItemPacket.STREAM_CODEC,
                (payload, context) -> BuyItemPacket.handle(payload, context)
        );

        registrar.playToServer(
                CreateCategoryPacket.TYPE,
                CreateCategoryPacket.STREAM_CODEC,
                (payload, context) -> CreateCategoryPacket.handle(payload, context)
        );

        registrar.playToServer(
                CreateEntryPacket.TYPE,
                CreateEntryPacket.STREAM_CODEC,
                (payload, context) -> CreateEntryPacket.handle(payload, context)
        );

        registrar.playToServer(
                ReorderCategoriesPacket.TYPE,
                ReorderCategoriesPacket.STREAM_CODEC,
                (payload, context) -> ReorderCategoriesPacket.handle(payload, context)
        );

        registrar.playToServer(
                ReorderEntriesPacket.TYPE,
                ReorderEntriesPacket.STREAM_CODEC,
                (payload, context) -> ReorderEntriesPacket.handle(payload, context)
        );

        registrar.playToServer(
                UpdateCategoryPacket.TYPE,
                UpdateCategoryPacket.STREAM_CODEC,
                (payload, context) -> UpdateCategoryPacket.handle(payload, context)
        );

        registrar.playToServer(
                UpdateEntryPacket.TYPE,
                UpdateEntryPacket.STREAM_CODEC,
                (payload, context) -> UpdateEntryPacket.handle(payload, context)
        );

        registrar.playToServer(
                DeleteCategoryPacket.TYPE,
                DeleteCategoryPacket.STREAM_CODEC,
                (payload, context) -> DeleteCategoryPacket.handle(payload, context)
        );

        registrar.playToServer(
                DeleteEntryPacket.TYPE,
                DeleteEntryPacket.STREAM_CODEC,
                (payload, context) -> DeleteEntryPacket.handle(payload, context)
        );

        // ===== Player Market =====
        registrar.playToServer(
                CreateListingPacket.TYPE,
                CreateListingPacket.STREAM_CODEC,
                (payload, context) -> CreateListingPacket.handle(payload, context)
        );

        // On success, CreateListingPacket's handler calls MarketManager.syncToAll, and
        // MarketSyncPacket is registered above as the client-bound market payload. The remaining
        // market actions are handled by their own records.
        registrar.playToServer(
                BuyListingPacket.TYPE,
                BuyListingPacket.STREAM_CODEC,
                (payload, context) -> BuyListingPacket.handle(payload, context)
        );

        registrar.playToServer(
                CancelListingPacket.TYPE,
                CancelListingPacket.STREAM_CODEC,
                (payload, context) -> CancelListingPacket.handle(payload, context)
        );

        // This is the last registration. Any payload added to this method needs its record's TYPE
        // and STREAM_CODEC to match the direction chosen here.
        registrar.playToServer(
                ClaimInboxPacket.TYPE,
                ClaimInboxPacket.STREAM_CODEC,
                (payload, context) -> ClaimInboxPacket.handle(payload, context)
        );
    }
}
