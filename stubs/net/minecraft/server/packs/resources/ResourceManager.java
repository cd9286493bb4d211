// Stand-in for Minecraft's ResourceManager (no registry serves Minecraft): finds assets/ and data/ files on the classpath (every folder and jar).
package net.minecraft.server.packs.resources;

import net.minecraft.resources.Identifier;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public final class ResourceManager {
    private ResourceManager() {
    }

    // Every <root>/<namespace>/<dir>/<name><suffix> file, keyed by namespace:name; the contents as UTF-8 text.
    public static Map<Identifier, String> listResources(String root, String dir, String suffix) {
        // Keys drop dir and suffix and values are the file text, while Minecraft's listResources
        // keys by the full path, dir and extension included, and maps to resource objects.
        Map<Identifier, String> found = new TreeMap<>();
        try {
            Enumeration<URL> roots = ResourceManager.class.getClassLoader().getResources(root);
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if (url.getProtocol().equals("file")) scanFolder(Path.of(url.toURI()), dir, suffix, found);
                else if (url.openConnection() instanceof JarURLConnection jar) scanJar(jar.getJarFile(), root, dir, suffix, found);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return found;
    }

    private static void scanFolder(Path rootDir, String dir, String suffix, Map<Identifier, String> found) throws IOException {
        try (Stream<Path> namespaces = Files.list(rootDir)) {
            for (Path ns : namespaces.toList()) {
                Path base = ns.resolve(dir);
                if (!Files.isDirectory(base)) continue;
                try (Stream<Path> files = Files.walk(base)) {
                    for (Path file : files.filter(f -> f.toString().endsWith(suffix)).toList()) {
                        String name = base.relativize(file).toString().replace('\\', '/');
                        // The first classpath root to hold an identifier keeps it, while Minecraft
                        // lets the highest-priority pack win.
                        found.putIfAbsent(Identifier.fromNamespaceAndPath(ns.getFileName().toString(), name.substring(0, name.length() - suffix.length())),
                                Files.readString(file, StandardCharsets.UTF_8));
                    }
                }
            }
        }
    }

    private static void scanJar(JarFile jar, String root, String dir, String suffix, Map<Identifier, String> found) throws IOException {
        for (JarEntry entry : jar.stream().toList()) {
            String[] parts = entry.getName().split("/", 3);
            String prefix = dir.isEmpty() ? "" : dir + "/";
            if (parts.length < 3 || !parts[0].equals(root) || !parts[2].startsWith(prefix) || !parts[2].endsWith(suffix)) continue;
            String name = parts[2].substring(prefix.length(), parts[2].length() - suffix.length());
            try (InputStream in = jar.getInputStream(entry)) {
                found.putIfAbsent(Identifier.fromNamespaceAndPath(parts[1], name), new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
    }
}
