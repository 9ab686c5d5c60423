package com.mg37.variantpicker.entity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.mg37.texturemixer.compat.Platform;
import com.mg37.texturemixer.conflict.ConflictScanner;
import com.mg37.texturemixer.conflict.NameRules;
import com.mg37.texturemixer.gui.PackLookup;
import com.mg37.texturemixer.scan.ScanManager;
import com.mg37.texturemixer.util.Ids;
import com.mg37.texturemixer.util.Images;
import com.mg37.variantpicker.VariantPickerClient;
import com.mg37.variantpicker.variant.PackVariants;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.storage.LevelResource;

import org.jetbrains.annotations.Nullable;

/** Picked entity looks per UUID, persisted per world in variantpicker-entities.json beside
 ** the main config: {"worldKey": {"uuid": {pack, look, object}}}. tick() reloads the map on
 ** world change; preview() holds the open screen's in-session pick (renders live, saved on
 ** done). While an entity with a pick is drawn, its textures redirect to the picked look. */
public final class EntityLooks {
    /** One pick: the pack, its look number, and the conflict object key (may be null). */
    public record Choice(String pack, int look, @Nullable String object) {}

    /** The entity model rules for every saved pick that names its object. */
    public static List<NameRules.EntityModelRule> modelRules() {
        List<NameRules.EntityModelRule> rules = new ArrayList<>();
        for (Map<String, Choice> world : load().values())
            world.forEach((id, pick) -> {
                // The deserializer lets pack and object be null in a hand-edited file. Such
                // entries give no rule.
                if (pick != null && pick.object() != null && pick.pack() != null) try {
                    rules.add(new NameRules.EntityModelRule(pick.object(), UUID.fromString(id), pick.pack(), pick.look()));
                } catch (IllegalArgumentException malformed) {
                    // a saved id that isn't a UUID — no rule
                }
            });
        return rules;
    }

    /** Whether the picked pack ships a model (.jem) for this object. */
    public static boolean usesModel(@Nullable Choice pick, ConflictScanner.ConflictObject object) {
        // Null pick means no model.
        return pick != null && object.files(pick.pack()).stream().anyMatch(path -> path.getPath().endsWith(".jem"));
    }

    private static Map<UUID, Choice> current = new HashMap<>();
    private static @Nullable String currentWorld;
    private static @Nullable UUID previewEntity;
    private static @Nullable Choice previewChoice;
    private static final Map<String, Identifier> textures = new HashMap<>();
    private static int texturesVersion = -1;
    /**
     * Only ever increases, so every registered texture id is new within the session.
     */
    private static int nextTexture;
    /** Set around an entity draw; picked textures of that entity redirect. */
    private static @Nullable UUID drawing;
    /** The conflict object key of the entity being drawn — only its textures redirect. */
    private static @Nullable String drawingObject;

    private EntityLooks() {
    }

    private static Path path() {
        return Platform.configDir().resolve("variantpicker-entities.json");
    }

    /** Client tick: entity state is per world, not per profile — swap maps on world change. */
    public static void tick(Minecraft client) {
        // Compared by identity: the same level object means no reload. Any change also drops the
        // open preview.
        if (client.level == seenLevel) return;
        seenLevel = client.level;
        currentWorld = client.level == null ? null : worldKey(client);
        current = new HashMap<>();
        previewEntity = null;
        previewChoice = null;
        // load() reads the file only once per session. Later reads use the in-memory copy that
        // save() keeps current.
        if (currentWorld != null)
            load().getOrDefault(currentWorld, Map.of()).forEach((id, pick) -> {
                try {
                    current.put(UUID.fromString(id), pick);
                } catch (IllegalArgumentException ignored) {
                    // hand-edited entry with a bad uuid: dropped on the next save
                }
            });
    }

    private static @Nullable ClientLevel seenLevel;

    /** Per-world key: the save folder name for singleplayer, the server address for multiplayer. */
    private static @Nullable String worldKey(Minecraft client) {
        if (client.getSingleplayerServer() != null) {
            // Only the save folder name is used, e.g. "world:New World".
            Path folder = client.getSingleplayerServer().getWorldPath(LevelResource.ROOT).toAbsolutePath().normalize().getFileName();
            return folder == null ? null : "world:" + folder;
        }
        ServerData server = client.getCurrentServer();
        // Keyed by the server address exactly as stored in its entry.
        return server == null ? null : "server:" + server.ip;
    }

    /** Missing keys and explicit JSON nulls both read as null. */
    private static @Nullable String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /**
     * No HTML escaping, so characters such as < and = in pack names are written as they are.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping()
            // a missing look reads as 1, a missing pack or object as null
            .registerTypeAdapter(Choice.class, (JsonDeserializer<Choice>) (json, type, context) -> {
                JsonObject object = json.getAsJsonObject();
                JsonElement look = object.get("look");
                return new Choice(string(object, "pack"), look == null || look.isJsonNull() ? 1 : look.getAsInt(), string(object, "object"));
            }).create();

    @Nullable
    private static Map<String, Map<String, Choice>> saved;

    private static Map<String, Map<String, Choice>> load() {
        if (saved != null) return saved;
        // The cache is set before reading, so a failed or empty read leaves an empty map and is
        // not retried this session.
        saved = new TreeMap<>();
        if (Files.exists(path())) try (Reader reader = Files.newBufferedReader(path(), StandardCharsets.UTF_8)) {
            // TreeMaps keep world and uuid keys sorted in the written file.
            Map<String, Map<String, Choice>> data = GSON.fromJson(reader, new TypeToken<TreeMap<String, TreeMap<String, Choice>>>() {}.getType());
            if (data != null) saved.putAll(data);
        } catch (IOException | JsonParseException e) {
            VariantPickerClient.LOGGER.warn("Could not read {}", path(), e);
        }
        return saved;
    }

    private static void save() {
        // With no world key, the pick stays in memory only.
        if (currentWorld == null) return; // nowhere to save to
        Map<String, Choice> data = new TreeMap<>();
        current.forEach((uuid, pick) -> data.put(uuid.toString(), pick));
        Map<String, Map<String, Choice>> file = load();
        // A world with no picks is removed from the file rather than stored as an empty object.
        if (data.isEmpty()) file.remove(currentWorld); else file.put(currentWorld, data);
        try {
            Files.createDirectories(path().getParent());
            // The whole file is rewritten, with every other world's picks taken from the cache.
            try (Writer writer = Files.newBufferedWriter(path(), StandardCharsets.UTF_8)) {
                GSON.toJson(file, writer);
            }
        } catch (IOException e) {
            VariantPickerClient.LOGGER.warn("Could not save {}", path(), e);
        }
    }

    public static @Nullable Choice get(UUID entity) {
        return current.get(entity);
    }

    /** null clears the entity's pick. */
    public static void set(UUID entity, @Nullable Choice pick) {
        if (pick == null) current.remove(entity);
        else current.put(entity, pick);
        save();
    }

    /** Session preview from the open screen: lives in memory until done, cleared on close. */
    public static void preview(@Nullable UUID entity, @Nullable Choice choice) {
        previewEntity = entity;
        previewChoice = choice;
    }

    /** Called before an entity is drawn: with a pick, its textures of the same object now redirect. */
    public static void beginDrawing(@Nullable UUID entity, @Nullable Identifier base) {
        // An open preview overrides the saved pick for its entity. A null preview choice (Normal)
        // hides the saved pick too.
        Choice pick = entity == null ? null : entity.equals(previewEntity) ? previewChoice : current.get(entity);
        if (pick == null || base == null) {
            drawing = null;
            drawingObject = null;
            return;
        }
        // the object key is cached per base texture
        drawingObject = objectOfBase.computeIfAbsent(base, b -> {
            ConflictScanner.ConflictObject object = object(b);
            return Optional.ofNullable(object == null ? null : object.key());
        }).orElse(null);
        drawing = entity;
    }

    /**
     * Optional lets computeIfAbsent cache "not an object member" as well, since a null result
     * would not be stored. Cleared whenever a new scan is seen.
     */
    private static final Map<Identifier, Optional<String>> objectOfBase = new HashMap<>();

    public static void endDrawing() {
        drawing = null;
        drawingObject = null;
    }

    /** While drawing a picked entity: a texture of its object becomes the picked look;
     ** anything else, and our own registered textures, stay as they are. */
    public static Identifier layerTexture(Identifier texture) {
        UUID entity = drawing;
        // Our own namespace is skipped so an already redirected texture is never redirected again.
        if (entity == null || drawingObject == null || texture.getNamespace().equals(VariantPickerClient.MOD_ID))
            return texture;
        ConflictScanner.ConflictObject object = object(texture); // null means not an object member anyway
        if (object == null || !object.key().equals(drawingObject))
            return texture;
        Identifier redirected = texture(entity, texture);
        return redirected != null ? redirected : texture;
    }

    /** Whether any pick or preview is set. */
    public static boolean active() {
        // True while a preview entity is set, even when its preview choice is null.
        return !current.isEmpty() || previewEntity != null;
    }

    /**
     * Cached for picks that gave no texture so they are not reloaded every frame. It is never
     * registered, so release skips it.
     */
    private static final Identifier NONE = Ids.of(VariantPickerClient.MOD_ID, "none");

    /** The texture a picked entity should wear instead of base (null without a pick or file). */
    public static @Nullable Identifier texture(UUID entity, Identifier base) {
        Choice pick = entity.equals(previewEntity) ? previewChoice : current.get(entity);
        if (pick == null) return null;
        if (texturesVersion != ScanManager.resultVersion()) {
            releaseTextures(); // a fresh scan invalidates everything we registered
            objectOfBase.clear(); // and the object keys may have changed
            texturesVersion = ScanManager.resultVersion();
        }
        // One texture per pack, look and base, keyed as e.g. "pack|2|ns:path".
        Identifier texture = textures.computeIfAbsent(pick.pack() + "|" + pick.look() + "|" + base,
                key -> load(pick, base).orElse(NONE));
        return texture == NONE ? null : texture;
    }

    /** Reads the picked png from its pack and registers it as a manager texture. */
    private static Optional<Identifier> load(Choice pick, Identifier base) {
        Identifier look = file(pick.pack(), pick.look(), base);
        // A look the pack no longer has falls back to the pack's look 1.
        if (look == null && pick.look() != 1) look = file(pick.pack(), 1, base);
        byte[] data = look == null ? null : PackLookup.of(pick.pack()).read(look);
        if (data == null) return Optional.empty();
        try {
            NativeImage image = NativeImage.read(new ByteArrayInputStream(data));
            // Ids run entity_look/0, entity_look/1, and so on.
            Identifier id = Ids.of(VariantPickerClient.MOD_ID, "entity_look/" + nextTexture++);
            Minecraft.getInstance().getTextureManager().register(id, Images.texture(id::toString, image));
            return Optional.of(id);
        } catch (IOException e) {
            VariantPickerClient.LOGGER.warn("Could not read {} from {}", look, pick.pack(), e);
            return Optional.empty();
        }
    }

    private static void releaseTextures() {
        for (Identifier id : textures.values())
            if (id != NONE) Minecraft.getInstance().getTextureManager().release(id);
        textures.clear();
    }

    /** The scanned conflict object of an entity texture, or null without a scan result. */
    public static @Nullable ConflictScanner.ConflictObject object(Identifier base) {
        var result = ScanManager.result();
        if (result == null) return null;
        var scan = result.conflicts();
        String key = scan.objectOfFile().get(base);
        return key == null ? null : scan.get(key);
    }

    public static TreeSet<Integer> looks(ConflictScanner.ConflictObject object, String pack, Identifier base) {
        // Sorted ascending, so getFirst() on a copy yields the lowest look number.
        return new TreeSet<>(PackVariants.of(object.files(pack), base).keySet());
    }

    private static @Nullable Identifier file(String pack, int look, Identifier base) {
        ConflictScanner.ConflictObject object = object(base);
        // Null when the base has no scanned object or the pack has no file for that look.
        return object == null ? null : PackVariants.of(object.files(pack), base).get(look);
    }
}
