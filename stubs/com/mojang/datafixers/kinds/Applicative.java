// Stand-in for DFU's Applicative (no registry serves Mojang's DataFixerUpper): combines several App values with a function.
package com.mojang.datafixers.kinds;

import java.util.List;
import java.util.function.Function;

public interface Applicative<F extends K1> {
    <R> App<F, R> apply(List<? extends App<F, ?>> args, Function<Object[], R> function);
}
