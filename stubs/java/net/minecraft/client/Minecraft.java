// Stand-in for Minecraft's client: the game over a game folder (vanilla/, resourcepacks/<name>/, config/, saves/<world>/).
package net.minecraft.client;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

public final class Minecraft {
    private static Minecraft instance;

    public final Path gameDirectory;
    public @Nullable Screen screen;
    public @Nullable Player player;
    public @Nullable ClientLevel level;
    public final Gui gui = new Gui();
    public final Font font = new Font();
    /** Packs that mods put on top of the stack. */
    public final List<PackResources> modPacks = new ArrayList<>();
    private final TextureManager textureManager = new TextureManager();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private ResourceManager resourceManager;
    private @Nullable IntegratedServer singleplayerServer;

    public Minecraft(Path gameDirectory) {
        this.gameDirectory = gameDirectory;
        instance = this;
        reloadResourcePacks();
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** vanilla at the bottom, the resource packs in name order, then the mods' packs. */
    public void reloadResourcePacks() {
        List<PackResources> packs = new ArrayList<>();
        packs.add(pack("vanilla", "Default", PackSource.BUILT_IN, gameDirectory.resolve("vanilla")));
        Path folder = gameDirectory.resolve("resourcepacks");
        if (Files.isDirectory(folder)) try (Stream<Path> list = Files.list(folder)) {
            list.filter(Files::isDirectory).sorted().forEach(dir -> {
                String name = dir.getFileName().toString();
                packs.add(pack(name, name, PackSource.DEFAULT, dir));
            });
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        packs.addAll(modPacks);
        resourceManager = new ResourceManager(packs);
        I18n.load(resourceManager);
    }

    private static PackResources pack(String id, String title, PackSource source, Path dir) {
        return new PackResources(new PackLocationInfo(id, Component.literal(title), source), dir);
    }

    /** Enters the singleplayer world saves/<save> with the player in it. */
    public void joinWorld(String save, ClientLevel level, Player player) {
        this.level = level;
        this.player = player;
        level.addEntity(player);
        singleplayerServer = new IntegratedServer(gameDirectory.resolve("saves").resolve(save));
    }

    public void setScreen(@Nullable Screen screen) {
        if (this.screen != null) this.screen.removed();
        // A null screen simply clears it here; Minecraft opens the title screen instead when no
        // world is loaded.
        this.screen = screen;
        // The screen is always laid out at 427 by 240 here; Minecraft uses the window's scaled
        // size.
        if (screen != null) screen.init(this, 427, 240);
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public @Nullable Entity getCameraEntity() {
        return player;
    }

    public @Nullable IntegratedServer getSingleplayerServer() {
        return singleplayerServer;
    }

    /** Multiplayer is not here: no server is ever joined. */
    public @Nullable ServerData getCurrentServer() {
        return null;
    }
}
