// Stand-in for brigadier's LiteralMessage (no registry serves Mojang's brigadier): a plain text message.
package com.mojang.brigadier;

public record LiteralMessage(String getString) implements Message {
}
