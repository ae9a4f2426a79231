// Stand-in for Minecraft's LocalPlayer, which can't be had here.
package net.minecraft.client.player;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

/** The client's view of a server player: same UUID, name, permission level and inventory. */
public class LocalPlayer extends Player {

    private final ServerPlayer serverPlayer;

    public LocalPlayer(ServerPlayer serverPlayer) {
        super(serverPlayer.getName().getString());
        this.serverPlayer = serverPlayer;
    }

    /** Who the server sees when this client sends a payload. */
    public ServerPlayer serverPlayer() { return serverPlayer; }

    @Override public Inventory getInventory() { return serverPlayer.getInventory(); }
    @Override public boolean hasPermissions(int level) { return serverPlayer.hasPermissions(level); }
}
