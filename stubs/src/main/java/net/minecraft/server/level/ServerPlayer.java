// Stand-in for Minecraft's ServerPlayer, which can't be had here.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** The server's player: inventory, permission level, and what was dropped at its feet. */
public class ServerPlayer extends Player {

    public final MinecraftServer server;
    private final Inventory inventory = new Inventory();
    private final List<ItemStack> dropped = new ArrayList<>();
    private int permissionLevel;

    public ServerPlayer(MinecraftServer server, String name) {
        super(name);
        this.server = server;
    }

    @Override public Inventory getInventory() { return inventory; }
    @Override public boolean hasPermissions(int level) { return permissionLevel >= level; }
    public void setPermissionLevel(int level) { this.permissionLevel = level; }

    public ServerLevel serverLevel() { return server.overworld(); }
    public RegistryAccess registryAccess() { return server.registryAccess(); }

    /** The stack lands at the player's feet, where the host keeps it. */
    public void drop(ItemStack stack, boolean throwRandomly) {
        if (!stack.isEmpty()) dropped.add(stack.copy());
        stack.setCount(0);
    }

    public List<ItemStack> getDropped() { return dropped; }

    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(server, this, permissionLevel); }
}
