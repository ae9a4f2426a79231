// Stand-in for Minecraft's InteractionResultHolder, which can't be had here.
package net.minecraft.world;

/** What using an item did ("consume" or "pass"), with the stack it leaves. */
public record InteractionResultHolder<T>(String result, T getObject) {
    public static <T> InteractionResultHolder<T> consume(T object) { return new InteractionResultHolder<>("consume", object); }
    public static <T> InteractionResultHolder<T> pass(T object) { return new InteractionResultHolder<>("pass", object); }
}
