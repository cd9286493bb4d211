// Stand-in for DFU's K1 (no registry serves Mojang's DataFixerUpper): marker of a type constructor.
package com.mojang.datafixers.kinds;

public interface K1 {
}
