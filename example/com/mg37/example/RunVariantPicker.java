// The host's part, as NeoForge and the game do it: creates the game over a game folder, loads the mod,
// opens its config screen (Texture Mixer's), makes the picks given, and picks an entity's look.
// Usage: RunVariantPicker <game folder> [mods=<id>,...] [<mob>=<pack>] [<mob>.baby=<pack>] [look=<mob>]
package com.mg37.example;

import com.mg37.texturemixer.api.TextureMixerApi;
import com.mg37.texturemixer.compat.Platform;
import com.mg37.texturemixer.gui.FlatButton;
import com.mg37.texturemixer.gui.PickerTab;
import com.mg37.texturemixer.gui.TextureMixerScreen;
import com.mg37.texturemixer.pack.GeneratedPack;
import com.mg37.variantpicker.VariantPickerClient;
import com.mg37.variantpicker.entity.EntityLooks;
import com.mg37.variantpicker.neoforge.VariantPickerNeoForge;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

public final class RunVariantPicker {
    public static void main(String[] args) throws Exception {
        // The game folder must be the first argument; every later argument is read only by its
        // prefix or its equals sign, so their order among themselves sets only the order of the
        // picks and of the looks.
        Path game = Path.of(args[0]).toAbsolutePath();
        // Creating the client makes it the instance getInstance returns and loads the pack stack
        // and the language right away.
        Minecraft minecraft = new Minecraft(game);
        // The two mods being run count as loaded in every run.
        Platform.LOADED_MODS.addAll(List.of("texturemixer", VariantPickerClient.MOD_ID));
        // A mods= argument adds more ids: "mods=a,b" keeps the text after the five-character
        // prefix, "a,b", and splits it into a and b; all of these are added before the mod is
        // constructed.
        for (String arg : args) if (arg.startsWith("mods=")) Platform.LOADED_MODS.addAll(List.of(arg.substring(5).split(",")));
        System.out.println("Game folder " + game + ", packs: " + minecraft.getResourceManager().listPacks().map(p -> p.location().id()).toList());
        System.out.println("Mods loaded: " + Platform.LOADED_MODS);

        // NeoForge constructs the mod, then posts the key registration on the mod bus
        IEventBus modBus = BusBuilder.builder().build();
        // The container is kept so that the config screen factory the mod registers on it can be
        // read back below.
        ModContainer container = new ModContainer();
        new VariantPickerNeoForge(modBus, container);
        // Printed right after construction and before any event is posted, so it shows what had
        // reached the Texture Mixer API by the time the constructor returned.
        System.out.println("Texture Mixer received: scanners " + TextureMixerApi.SCANNERS.keySet() + ", tabs " + TextureMixerApi.TABS.keySet()
                + ", pack writers " + TextureMixerApi.PACK_WRITERS.stream().map(w -> w.getClass().getSimpleName()).toList()
                + ", hide predicates " + TextureMixerApi.HIDDEN.size() + ", late pack writers " + TextureMixerApi.LATE_PACK_WRITERS.size());
        // Posted only after construction, so listeners the constructor added to the bus receive
        // it; post hands back the same event, whose mappings list then holds each key that was
        // registered.
        RegisterKeyMappingsEvent keys = modBus.post(new RegisterKeyMappingsEvent());
        keys.mappings.forEach(key -> System.out.println("Key registered: " + key.getName() + " (key code " + key.getKey() + ")"));
        // One client tick on the game bus, before any screen is open and before any key press.
        tick();

        // the mod list's config button
        IConfigScreenFactory factory = container.getCustomExtension(IConfigScreenFactory.class).orElseThrow();
        // The parent passed is null; setScreen then calls the new screen's init to lay it out.
        minecraft.setScreen(factory.createScreen(container, null));
        // The cast holds only if the factory built a TextureMixerScreen; any other screen throws
        // ClassCastException.
        TextureMixerScreen screen = (TextureMixerScreen) minecraft.screen;
        System.out.println("Screen opened: " + screen.getClass().getSimpleName() + " \"" + screen.getTitle().getString() + "\"");
        PickerTab mobs = screen.mobsTab();
        System.out.println("Mobs tab (" + mobs.getClass().getSimpleName() + "):");
        for (String key : mobs.keys()) {
            StringBuilder packs = new StringBuilder();
            // Joins the option packs with ", " between them: with packs a and b, index 0 adds "a"
            // and index 1 adds ", b", giving "a, b".
            for (int i = 0; i < mobs.optionCount(key); i++) packs.append(i == 0 ? "" : ", ").append(mobs.optionPack(key, i));
            System.out.println("  " + mobs.label(key) + " [" + mobs.status(key) + "] packs (top first): " + packs
                    + "; looks: " + mobs.lookCount(key) + " (" + mobs.lookLabel(key).getString() + ")");
            mobs.details(key).forEach(line -> System.out.println("      " + line.getString()));
        }
        System.out.println("Items: " + screen.items().stream().map(item -> item.name()).toList());

        // Whether any pick was made decides below between done and onClose.
        boolean picked = false;
        for (String arg : args) {
            int equals = arg.indexOf('=');
            // Skips the game folder and any other argument without an equals sign, and the mods=
            // and look= arguments, which are handled elsewhere.
            if (equals < 0 || arg.startsWith("mods=") || arg.startsWith("look=")) continue;
            // For "zombie.baby=p" the mob is "zombie" and the pack is "p"; the pack is everything
            // after the first equals sign, so it may itself contain one.
            String mob = arg.substring(0, equals).replace(".baby", "");
            String pack = arg.substring(equals + 1);
            // Matches on ":" plus the name, so "zombie" finds a key ending in ":zombie" in any
            // namespace but not one ending in ":zombie_villager"; the first such key in the tab's
            // order wins, and no match stops the run.
            String key = mobs.keys().stream().filter(k -> k.endsWith(":" + mob)).findFirst().orElseThrow(() -> new IllegalArgumentException("No mob " + mob));
            int index = packIndex(mobs, key, pack);
            // A baby pick first turns the mob's split on and then chooses through splitChoose; any
            // other pick goes to choose.
            if (arg.substring(0, equals).endsWith(".baby")) {
                mobs.setSplit(key, true);
                mobs.splitChoose(key, index);
            } else {
                mobs.choose(key, index);
            }
            // isSplit is read after the pick, so the babies' label is shown only for mobs whose
            // split is on.
            System.out.println("Picked " + arg + ": " + mobs.label(key) + " [" + mobs.status(key) + "]" + (mobs.isSplit(key) ? ", babies " + mobs.splitLabel(key).getString() : ""));
            picked = true;
        }
        // Done is pressed and the generated pack folder is listed only when something was picked;
        // with no picks the screen is just closed.
        if (picked) {
            screen.done();
            Path generated = GeneratedPack.folder();
            System.out.println("Generated pack " + generated + ":");
            // try-with-resources closes the directory walk.
            try (Stream<Path> files = Files.walk(generated)) {
                // Sorting the paths gives the listing the same order on every run.
                for (Path file : files.filter(Files::isRegularFile).sorted().toList()) {
                    System.out.println("  " + generated.relativize(file));
                    // Only .properties files are printed in full; other files show just their
                    // path.
                    if (file.toString().endsWith(".properties")) Files.readAllLines(file).forEach(line -> System.out.println("      " + line));
                }
            }
        } else {
            screen.onClose();
        }

        // Looks run after the screen is done or closed, one per look= argument, in argument order.
        for (String arg : args) if (arg.startsWith("look=")) look(minecraft, arg.substring(5));
    }

    /**
     * Returns the first option whose pack name equals the text exactly, so a name listed twice
     * gives the lower index; a name that is not offered throws IllegalArgumentException.
     */
    private static int packIndex(PickerTab tab, String key, String pack) {
        for (int i = 0; i < tab.optionCount(key); i++) if (tab.optionPack(key, i).equals(pack)) return i;
        throw new IllegalArgumentException(key + " has no pack " + pack);
    }

    /**
     * Posts one ClientTickEvent.Post on NeoForge's game bus, not on the mod bus built in main.
     */
    private static void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** Puts the mob before the player in saves/world, presses B, picks the next pack, and draws the mob. */
    private static void look(Minecraft minecraft, String name) throws Exception {
        // Matched on the type id's path only, so the namespace plays no part; an unknown name
        // throws NoSuchElementException.
        EntityType<?> type = EntityType.ALL.stream().filter(t -> t.id().getPath().equals(name)).findFirst().orElseThrow();
        ClientLevel level = new ClientLevel();
        // nameUUIDFromBytes gives the same UUID for the same name on every run.
        LivingEntity mob = new LivingEntity(type, UUID.nameUUIDFromBytes(name.getBytes()));
        // The mob stands three blocks ahead on z, where the player looks along +z, tipped slightly
        // down.
        mob.setPos(new Vec3(0, 0, 3));
        level.addEntity(mob);
        Player player = new Player(UUID.nameUUIDFromBytes("player".getBytes()));
        player.lookAlong(new Vec3(0, -0.3, 1));
        // Joining sets the client's level and player and adds the player to the level.
        minecraft.joinWorld("world", level, player);
        tick();
        // click only counts a press; the tick after it is where a tick handler can consume it.
        VariantPickerClient.entityKey.click();
        tick();
        // With no screen open after the press, the overlay message is printed and the draw below
        // is skipped.
        if (minecraft.screen == null) {
            System.out.println("Overlay: " + minecraft.gui.overlayMessage.getString());
            return;
        }
        System.out.println("Picker: " + lines(minecraft));
        // Buttons are found by their index among the screen's children, so any change in the order
        // the screen adds them changes which button these presses hit.
        button(minecraft, 1).press(); // the pack's ">"
        System.out.println("After the pack's >: " + lines(minecraft));
        button(minecraft, 5).press(); // Done
        // Read after Done; readString throws if the file was not written.
        Path saved = minecraft.gameDirectory.resolve("config/variantpicker-entities.json");
        System.out.println(saved.getFileName() + ":\n" + Files.readString(saved));

        // one draw of the mob, with the calls the mixins make
        @SuppressWarnings("unchecked")
        LivingEntityRenderer<LivingEntity, LivingEntityRenderState> renderer =
                (LivingEntityRenderer<LivingEntity, LivingEntityRenderState>) minecraft.getEntityRenderDispatcher().getRenderer(mob);
        // The plain texture the renderer reports, with a partial tick of 1.
        Identifier base = renderer.getTextureLocation(renderer.createRenderState(mob, 1.0f));
        // texture and layerTexture are asked between beginDrawing and endDrawing, in the order a
        // draw makes these calls.
        EntityLooks.beginDrawing(mob.getUUID(), base);
        Identifier texture = EntityLooks.texture(mob.getUUID(), base);
        Identifier layer = EntityLooks.layerTexture(base);
        EntityLooks.endDrawing();
        // A null texture means the base texture is drawn as it is.
        Identifier drawn = texture != null ? texture : base;
        // getTexture may give null for an id with nothing registered, in which case no size is
        // printed.
        DynamicTexture registered = (DynamicTexture) minecraft.getTextureManager().getTexture(drawn);
        System.out.println("Drawn " + base + " as " + drawn + " (layer " + layer + ")"
                + (registered == null ? "" : ", " + registered.getPixels().getWidth() + "x" + registered.getPixels().getHeight()));
    }

    /**
     * Needs an open screen; the index is a position in its children().
     */
    private static FlatButton button(Minecraft minecraft, int index) {
        return (FlatButton) minecraft.screen.children().get(index);
    }

    /**
     * Extracts the screen once, at mouse 0,0 and partial tick 0, into a GuiGraphicsExtractor that
     * keeps every text it is given, and returns those texts in draw order.
     */
    private static List<String> lines(Minecraft minecraft) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        minecraft.screen.extractRenderState(graphics, 0, 0, 0);
        return graphics.texts;
    }
}
