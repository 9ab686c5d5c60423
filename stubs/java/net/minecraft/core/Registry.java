// Stand-in for Minecraft's Registry: values by id.
package net.minecraft.core;

import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;

public final class Registry<T> {
    private final Map<Identifier, T> values;

    public Registry(Map<Identifier, T> values) {
        this.values = Map.copyOf(values);
    }

    public Optional<T> getOptional(Identifier id) {
        return Optional.ofNullable(values.get(id));
    }
}
