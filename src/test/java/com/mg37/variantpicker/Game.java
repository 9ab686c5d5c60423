package com.mg37.variantpicker;

import com.mg37.texturemixer.compat.Platform;
import com.mg37.variantpicker.neoforge.VariantPickerNeoForge;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

/** A game folder the test writes, and the host's start: the game over it, the loaded mods, the mod as NeoForge constructs it. */
public final class Game {
    public final Path dir;
    /**
     * This bus is built here rather than taken from NeoForge. Tests post mod-bus events to it,
     * such as key registration, and reach what the mod subscribed during construction.
     */
    public final IEventBus modBus = BusBuilder.builder().build();
    /**
     * This container receives the mod's extensions, such as the config screen factory.
     */
    public final ModContainer container = new ModContainer();

    public Game(Path dir) {
        this.dir = dir;
    }

    /** A PNG of one colour at the path under the game folder. */
    public Game png(String path, int width, int height, int argb) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        // Every pixel is the one colour, so tests may read any pixel, such as (1, 1) of a 4x4
        // image.
        for (int x = 0; x < width; x++) for (int y = 0; y < height; y++) image.setRGB(x, y, argb);
        try {
            // Folders are created first, because neither write creates missing parents.
            Files.createDirectories(dir.resolve(path).getParent());
            ImageIO.write(image, "png", dir.resolve(path).toFile());
        } catch (IOException e) {
            // The exception is unchecked so builder calls chain without throws clauses.
            throw new UncheckedIOException(e);
        }
        return this;
    }

    public Game text(String path, String text) {
        try {
            Files.createDirectories(dir.resolve(path).getParent());
            Files.writeString(dir.resolve(path), text);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    /** Creates the game, says which mods are loaded besides Texture Mixer and this one, and constructs the mod. */
    public Minecraft start(String... mods) {
        Minecraft minecraft = new Minecraft(dir);
        // The set is only added to here and never cleared, so a test that adds a mod removes it
        // itself.
        Platform.LOADED_MODS.addAll(List.of("texturemixer", VariantPickerClient.MOD_ID));
        Platform.LOADED_MODS.addAll(List.of(mods));
        // Mods are listed before construction, so the constructor already sees them.
        new VariantPickerNeoForge(modBus, container);
        return minecraft;
    }

    public static void tick() {
        // This runs the mod's client tick handlers, which is when a joined world or a key press is
        // noticed.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }
}
