// Stand-in for Minecraft's EntitySelector (no registry serves Minecraft): a parsed @e[type=..,tag=..,limit=..] selector, found in every level as vanilla does without a position limit.
package net.minecraft.commands.arguments.selector;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class EntitySelector {
    private final int maxResults;
    private final EntityType<?> type;
    private final List<String> tags;

    public EntitySelector(int maxResults, EntityType<?> type, List<String> tags) {
        this.maxResults = maxResults;
        this.type = type;
        this.tags = List.copyOf(tags);
    }

    public List<? extends Entity> findEntities(CommandSourceStack source) {
        List<Entity> found = new ArrayList<>();
        for (ServerLevel level : source.getServer().getAllLevels())
            for (Entity e : level.getAllEntities())
                if (found.size() < maxResults && e.isAlive() && (type == null || e.getType() == type) && e.entityTags().containsAll(tags)) found.add(e);
        return found;
    }
}
