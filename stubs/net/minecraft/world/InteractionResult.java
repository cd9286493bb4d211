// Stand-in for Minecraft's InteractionResult (no registry serves Minecraft): the outcome of a use.
package net.minecraft.world;

public final class InteractionResult {
    public static final InteractionResult SUCCESS = new InteractionResult("SUCCESS");
    public static final InteractionResult FAIL = new InteractionResult("FAIL");
    public static final InteractionResult PASS = new InteractionResult("PASS");
    private final String name;

    private InteractionResult(String name) { this.name = name; }

    @Override
    public String toString() { return name; }
}
