// Stand-in for Minecraft's Entity, which can't be had here.
package net.minecraft.world.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.network.chat.Component;

/** Only players exist here: a name and the UUID the game gives an offline player of that name. */
public abstract class Entity {

    private final String name;
    private final UUID uuid;

    protected Entity(String name) {
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public UUID getUUID() { return uuid; }
    public Component getName() { return Component.literal(name); }

    public void sendSystemMessage(Component message) {}
}
