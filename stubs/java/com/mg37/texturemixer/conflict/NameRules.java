// Stand-in for Texture Mixer's name rules: writes the entity model rules, a numbered copy of each picked
// pack's model and a rule file that selects it for the entity's UUID.
package com.mg37.texturemixer.conflict;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.resources.ResourceManager;

public final class NameRules {
    public record EntityModelRule(String object, UUID entity, String pack, int look) {
    }

    private NameRules() {
    }

    public static void writeEntityModels(ConflictScanner.ConflictScanResult scan, List<EntityModelRule> rules,
                                         Map<String, PackResources> packs, ResourceManager resources, Map<String, byte[]> entries) {
        Map<Identifier, StringBuilder> ruleFiles = new TreeMap<>();
        Map<Identifier, Integer> counts = new TreeMap<>();
        for (EntityModelRule rule : rules) {
            ConflictScanner.ConflictObject object = scan.get(rule.object());
            PackResources pack = packs.get(rule.pack());
            Identifier model = object == null || pack == null ? null : object.files(rule.pack()).stream()
                    .filter(file -> file.getPath().matches("(optifine|emf)/cem/(.*/)?" + object.name() + "\\.jem")).findFirst().orElse(null);
            if (model == null) continue;
            String base = model.getPath().substring(0, model.getPath().length() - ".jem".length());
            Identifier properties = Identifier.fromNamespaceAndPath(model.getNamespace(), base + ".properties");
            StringBuilder file = ruleFiles.computeIfAbsent(properties, id -> new StringBuilder("# Entity model picks\n"));
            int index = counts.merge(properties, 1, Integer::sum);
            Map<String, byte[]> copied = DependencyResolver.modelsWithParts(pack, List.of(model));
            entries.put(DependencyResolver.packPath(model).replace(".jem", (index + 1) + ".jem"), copied.remove(DependencyResolver.packPath(model)));
            entries.putAll(copied);
            file.append("models.").append(index).append('=').append(index + 1).append("\nuuid.").append(index).append('=').append(rule.entity()).append('\n');
        }
        ruleFiles.forEach((id, text) -> entries.put(DependencyResolver.packPath(id), text.toString().getBytes(StandardCharsets.UTF_8)));
    }
}
