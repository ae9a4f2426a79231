// Stand-in for DataFixerUpper's MapCodec, which can't be had here.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Function;

/** A named field of a record codec, with its default. */
public final class MapCodec<A> {

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>();
    }
}
