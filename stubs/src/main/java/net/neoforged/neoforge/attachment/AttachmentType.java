// Stand-in for NeoForge's AttachmentType, which can't be had here.
package net.neoforged.neoforge.attachment;

import com.mojang.serialization.Codec;

import java.util.function.Supplier;

/** Data attached to a holder; here only registered, as nothing here attaches or saves through it. */
public final class AttachmentType<T> {

    private AttachmentType() {}

    public static <T> Builder<T> builder(Supplier<T> defaultValue) { return new Builder<>(); }

    public static final class Builder<T> {
        private Builder() {}

        public Builder<T> serialize(Codec<T> codec) { return this; }

        public AttachmentType<T> build() { return new AttachmentType<>(); }
    }
}
