// Stand-in for Forge's TickEvent family (eventbus 7 records, each with its BUS); posted by ForgeHost.
package net.minecraftforge.event;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.bus.EventBus;

public interface TickEvent {
    interface ServerTickEvent extends TickEvent {
        record Pre(MinecraftServer server) implements ServerTickEvent {
            public static final EventBus<Pre> BUS = EventBus.create(Pre.class);
        }

        record Post(MinecraftServer server) implements ServerTickEvent {
            public static final EventBus<Post> BUS = EventBus.create(Post.class);
        }
    }

    interface LevelTickEvent extends TickEvent {
        record Post(Level level) implements LevelTickEvent {
            public static final EventBus<Post> BUS = EventBus.create(Post.class);
        }
    }

    interface PlayerTickEvent extends TickEvent {
        record Post(Player player) implements PlayerTickEvent {
            public static final EventBus<Post> BUS = EventBus.create(Post.class);
        }
    }

    interface ClientTickEvent extends TickEvent {
        record Pre() implements ClientTickEvent {
            public static final EventBus<Pre> BUS = EventBus.create(Pre.class);
        }

        record Post() implements ClientTickEvent {
            public static final EventBus<Post> BUS = EventBus.create(Post.class);
        }
    }
}
