// Stand-in host code shared by the Forge and NeoForge stand-ins (both FML loaders): finds the mod's classes carrying an annotation.
package araz.host;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public final class ModScan {
    private ModScan() {}

    public static List<Class<?>> annotated(ClassLoader loader, String descriptor) {
        byte[] needle = descriptor.getBytes(StandardCharsets.UTF_8);
        List<Class<?>> found = new ArrayList<>();
        try {
            for (URL url : Collections.list(loader.getResources("com/obbevio"))) {
                List<String> names = new ArrayList<>();
                if (url.getProtocol().equals("jar")) {
                    try (JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile()) {
                        for (JarEntry e : Collections.list(jar.entries())) {
                            if (e.getName().startsWith("com/obbevio/") && e.getName().endsWith(".class")
                                    && contains(jar.getInputStream(e).readAllBytes(), needle)) names.add(e.getName());
                        }
                    }
                } else {
                    Path dir = Path.of(url.toURI());
                    Path root = dir.getParent().getParent();
                    try (Stream<Path> files = Files.walk(dir)) {
                        for (Path p : files.filter(p -> p.toString().endsWith(".class")).toList()) {
                            if (contains(Files.readAllBytes(p), needle)) names.add(root.relativize(p).toString().replace('\\', '/'));
                        }
                    }
                }
                for (String name : names) {
                    found.add(Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, loader));
                }
            }
        } catch (IOException | URISyntaxException | ClassNotFoundException e) {
            throw new IllegalStateException("Scanning com/obbevio for " + descriptor + " failed", e);
        }
        return found;
    }

    private static boolean contains(byte[] data, byte[] needle) {
        outer:
        for (int i = 0; i + needle.length <= data.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (data[i + j] != needle[j]) continue outer;
            }
            return true;
        }
        return false;
    }
}
