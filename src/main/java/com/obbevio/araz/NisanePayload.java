/*
 * Sends one player an empty packet under the nisane id built by Araz.id; gonder is the only entry
 * point.
 */
package com.obbevio.araz;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

/** Oyuncuya boş "nisane" paketini gönderir. */
public final class NisanePayload {
    public static final class_2960 ID = Araz.id("nisane");

    private NisanePayload() {
    }

    public static void gonder(class_3222 player) {
        ServerPlayNetworking.send(player, ID, PacketByteBufs.create());
    }
}
