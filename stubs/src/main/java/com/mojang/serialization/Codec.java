// Stand-in for DataFixerUpper's Codec, which can't be had here.
package com.mojang.serialization;

/** Describes how a value is saved; here only its shape is kept, as nothing here saves through it. */
public interface Codec<A> {

    Codec<Integer> INT = new Codec<>() {};

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return new MapCodec<>();
    }
}
