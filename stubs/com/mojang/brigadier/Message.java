// Stand-in for brigadier's Message (no registry serves Mojang's brigadier): a text shown to the user.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
