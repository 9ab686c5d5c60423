// Stand-in for Minecraft's MutableComponent: a text or a translation key with its arguments, and a style.
package net.minecraft.network.chat;

import net.minecraft.client.resources.language.I18n;

import org.jetbrains.annotations.Nullable;

public final class MutableComponent implements Component {
    private final @Nullable String text;
    private final @Nullable String key;
    private final Object[] args;
    private Style style = Style.EMPTY;

    MutableComponent(@Nullable String text, @Nullable String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    @Override
    public String getString() {
        return key == null ? text : I18n.get(key, args);
    }

    public MutableComponent withStyle(Style style) {
        this.style = style;
        return this;
    }

    public Style getStyle() {
        return style;
    }

    @Override
    public String toString() {
        return getString();
    }
}
