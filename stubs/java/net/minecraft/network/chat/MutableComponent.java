// Stand-in for Minecraft's MutableComponent: a text or a translation key with its arguments, and a style.
package net.minecraft.network.chat;

import net.minecraft.client.resources.language.I18n;

import org.jetbrains.annotations.Nullable;

public final class MutableComponent implements Component {
    private final @Nullable String text;
    private final @Nullable String key;
    private final Object[] args;

    MutableComponent(@Nullable String text, @Nullable String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    @Override
    public String getString() {
        return key == null ? text : I18n.get(key, args);
    }

    /** Styles are not kept: nothing here draws in colour. */
    public MutableComponent withStyle(Style style) {
        return this;
    }

    @Override
    public String toString() {
        return getString();
    }
}
