// Stand-in for DataFixerUpper's MapCodec: keeps decoding a value from the JSON object that
// defines it (the only use here: a structure from its worldgen file).
package com.mojang.serialization;

import com.google.gson.JsonObject;

import java.util.function.Function;

public class MapCodec<A> {
    private final Function<JsonObject, A> decoder;

    public MapCodec(Function<JsonObject, A> decoder) {
        this.decoder = decoder;
    }

    public A decode(JsonObject json) {
        return decoder.apply(json);
    }
}
