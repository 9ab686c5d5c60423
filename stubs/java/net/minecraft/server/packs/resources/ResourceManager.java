// Stand-in for Minecraft's ResourceManager: the enabled packs, bottom to top.
package net.minecraft.server.packs.resources;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackResources;

/**
 * Unlike Minecraft, where ResourceManager is an interface, this stub is a final class over a fixed
 * list of packs.
 */
public final class ResourceManager {
    private final List<PackResources> packs;

    public ResourceManager(List<PackResources> packs) {
        this.packs = List.copyOf(packs);
    }

    public Stream<PackResources> listPacks() {
        return packs.stream();
    }

    public List<String> getNamespaces() {
        TreeSet<String> namespaces = new TreeSet<>();
        packs.forEach(pack -> namespaces.addAll(pack.getNamespaces()));
        return List.copyOf(namespaces);
    }

    /** Every pack's copy of the file, bottom to top. */
    public List<Resource> getResourceStack(Identifier id) {
        List<Resource> stack = new ArrayList<>();
        for (PackResources pack : packs) {
            IoSupplier<InputStream> supplier = pack.getResource(id);
            if (supplier != null) stack.add(new Resource(pack, supplier));
        }
        return stack;
    }

    /** The top pack's copy of the file. */
    public Optional<Resource> getResource(Identifier id) {
        List<Resource> stack = getResourceStack(id);
        return stack.isEmpty() ? Optional.empty() : Optional.of(stack.getLast());
    }

    /** The stacks of every file under the folder that passes the filter. */
    public Map<Identifier, List<Resource>> listResourceStacks(String folder, Predicate<Identifier> filter) {
        Map<Identifier, List<Resource>> stacks = new TreeMap<>();
        // No pack filter sections are applied here, so a higher pack never hides a lower pack's
        // files as Minecraft's can.
        for (PackResources pack : packs)
            for (String namespace : pack.getNamespaces())
                for (Identifier id : pack.listResources(namespace, folder))
                    if (filter.test(id)) stacks.computeIfAbsent(id, key -> new ArrayList<>()).add(new Resource(pack, pack.getResource(id)));
        return stacks;
    }
}
