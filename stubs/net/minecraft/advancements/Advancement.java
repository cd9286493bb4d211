// Stand-in for Minecraft's Advancement (no registry serves Minecraft): an advancement's criteria names and its requirements (groups of alternatives, all groups needed).
package net.minecraft.advancements;

import java.util.List;
import java.util.Set;

public record Advancement(Set<String> criteria, List<List<String>> requirements) {
    public boolean isDone(Set<String> obtained) {
        return requirements.stream().allMatch(group -> group.stream().anyMatch(obtained::contains));
    }
}
