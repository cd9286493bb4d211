// Stand-in for Minecraft's EntitySelector (no registry serves Minecraft): a parsed @e[type=..,tag=..,limit=..,x=..,y=..,z=..,distance=..max] selector, found in every level as vanilla does without a position option, else in the source's level alone.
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
    private final boolean worldLimited;
    private final double[] origin;
    private final double maxDistance;

    public EntitySelector(int maxResults, EntityType<?> type, List<String> tags, boolean worldLimited, double[] origin, double maxDistance) {
        this.maxResults = maxResults;
        this.type = type;
        this.tags = List.copyOf(tags);
        this.worldLimited = worldLimited;
        this.origin = origin;
        this.maxDistance = maxDistance;
    }

    /**
     * No permission check runs here, unlike vanilla, which first throws when the source may not
     * use selectors.
     */
    public List<? extends Entity> findEntities(CommandSourceStack source) {
        List<Entity> found = new ArrayList<>();
        for (ServerLevel level : worldLimited ? List.of(source.getLevel()) : source.getServer().getAllLevels())
            for (Entity e : level.getAllEntities())
                if (found.size() < maxResults && e.isAlive() && (type == null || e.getType() == type) && e.entityTags().containsAll(tags)
                        && e.distanceToSqr(origin[0], origin[1], origin[2]) <= maxDistance * maxDistance) found.add(e);
        return found;
    }
}
