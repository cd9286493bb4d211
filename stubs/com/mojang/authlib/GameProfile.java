// Stand-in for Mojang authlib's GameProfile (no registry serves it): a player's id and name.
package com.mojang.authlib;

import java.util.UUID;

public record GameProfile(UUID id, String name) {}
