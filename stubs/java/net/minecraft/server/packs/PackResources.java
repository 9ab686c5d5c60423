// Stand-in for Minecraft's PackResources: a pack folder holding assets/<namespace>/<path> files.
package net.minecraft.server.packs;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.IoSupplier;

import org.jetbrains.annotations.Nullable;

public final class PackResources {
    private final PackLocationInfo location;
    private final Path root;

    public PackResources(PackLocationInfo location, Path root) {
        this.location = location;
        this.root = root;
    }

    public PackLocationInfo location() {
        return location;
    }

    /**
     * Only the assets folder is read here, while Minecraft's methods take a pack type and can also
     * read data files.
     */
    private Path file(Identifier id) {
        return root.resolve("assets").resolve(id.getNamespace()).resolve(id.getPath());
    }

    public @Nullable IoSupplier<InputStream> getResource(Identifier id) {
        Path file = file(id);
        return Files.isRegularFile(file) ? () -> Files.newInputStream(file) : null;
    }

    public List<String> getNamespaces() {
        try (Stream<Path> folders = Files.list(root.resolve("assets"))) {
            return folders.filter(Files::isDirectory).map(p -> p.getFileName().toString()).sorted().toList();
        } catch (IOException e) {
            return List.of();
        }
    }

    /** The ids of every file under the folder, in path order. */
    public List<Identifier> listResources(String namespace, String folder) {
        Path start = file(Identifier.fromNamespaceAndPath(namespace, folder));
        List<Identifier> ids = new ArrayList<>();
        if (!Files.isDirectory(start)) return ids;
        Path base = root.resolve("assets").resolve(namespace);
        try (Stream<Path> files = Files.walk(start)) {
            files.filter(Files::isRegularFile).sorted().forEach(file -> {
                Identifier id = Identifier.tryBuild(namespace, base.relativize(file).toString().replace('\\', '/'));
                if (id != null) ids.add(id);
            });
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return ids;
    }
}
