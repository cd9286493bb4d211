/*
 * The mod constructor runs both platform bootstraps before any Araz code, so the mod bus and mod
 * container are stored before common and client initialisation register through them. The client
 * half runs only on a client distribution.
 */
package com.obbevio.araz.platform.neoforge;

import com.obbevio.araz.Araz;
import com.obbevio.araz.client.ArazClient;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;

@Mod("araz")
public class NeoForgeEntrypoint {
	public NeoForgeEntrypoint(IEventBus modBus, ModContainer modContainer, Dist dist) {
		NeoForgePlatform.bootstrap(modBus);
		Araz.register();
		Araz.init();
		if (dist.isClient()) {
			NeoForgeClientPlatform.bootstrap(modBus, modContainer);
			ArazClient.init();
		}
	}
}
