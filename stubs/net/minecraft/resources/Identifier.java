// Stand-in for Minecraft's Identifier (no registry serves Minecraft): a namespace:path id.
package net.minecraft.resources;

public record Identifier(String getNamespace, String getPath) implements Comparable<Identifier> {
    public static final String DEFAULT_NAMESPACE = "minecraft";

    public Identifier {
        // Bad characters throw IllegalArgumentException here, while Minecraft throws its own
        // identifier exception type.
        if (!getNamespace.matches("[a-z0-9_.-]+") || !getPath.matches("[a-z0-9_./-]+"))
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in identifier: " + getNamespace + ":" + getPath);
    }

    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }

    public static Identifier withDefaultNamespace(String path) {
        return new Identifier(DEFAULT_NAMESPACE, path);
    }

    public static Identifier parse(String id) {
        int colon = id.indexOf(':');
        return colon < 0 ? withDefaultNamespace(id) : new Identifier(colon == 0 ? DEFAULT_NAMESPACE : id.substring(0, colon), id.substring(colon + 1));
    }

    @Override
    public int compareTo(Identifier other) {
        int c = getPath.compareTo(other.getPath);
        return c != 0 ? c : getNamespace.compareTo(other.getNamespace);
    }

    @Override
    public String toString() {
        return getNamespace + ":" + getPath;
    }
}
