// Stand-in for Minecraft's InteractionResultHolder, which can't be had here.
package net.minecraft.world;

/** The stack using an item leaves; whether it consumed or passed is not kept, as nothing here reads it. */
public record InteractionResultHolder<T>(T getObject) {
    public static <T> InteractionResultHolder<T> consume(T object) { return new InteractionResultHolder<>(object); }
    public static <T> InteractionResultHolder<T> pass(T object) { return new InteractionResultHolder<>(object); }
}
