// Stand-in for Texture Mixer's add-on API: keeps what add-ons register, for the scan, the screen and the apply.
package com.mg37.texturemixer.api;

import com.mg37.texturemixer.conflict.Category;
import com.mg37.texturemixer.conflict.ConflictScanner;
import com.mg37.texturemixer.gui.PendingChanges;
import com.mg37.texturemixer.gui.PickerTab;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.resources.ResourceManager;

public final class TextureMixerApi {
    /** A scan run after the conflict scan; its result is kept as the snapshot's extra under its id. */
    @FunctionalInterface
    public interface Scanner {
        Object scan(ResourceManager resources, BooleanSupplier cancelled);
    }

    /** Adds entries (pack path to bytes) to the generated pack. */
    @FunctionalInterface
    public interface PackWriter {
        void write(ConflictScanner.ConflictScanResult scan, Map<String, String> assignments,
                   Map<String, String> babyAssignments, Map<String, PackResources> sourcePacks,
                   Map<String, byte[]> entries) throws IOException;
    }

    /** A pack writer run after all others. */
    @FunctionalInterface
    public interface LatePackWriter extends PackWriter {
    }

    public static final Map<Identifier, Scanner> SCANNERS = new LinkedHashMap<>();
    public static final Map<Category, Function<PendingChanges, PickerTab>> TABS = new EnumMap<>(Category.class);
    public static final List<PackWriter> PACK_WRITERS = new ArrayList<>();
    public static final List<BiPredicate<ConflictScanner.ConflictScanResult, ConflictScanner.ConflictObject>> HIDDEN = new ArrayList<>();
    public static final List<LatePackWriter> LATE_PACK_WRITERS = new ArrayList<>();

    private TextureMixerApi() {
    }

    public static void addScanner(Identifier id, Scanner scanner) {
        SCANNERS.put(id, scanner);
    }

    public static void replaceTab(Category category, Function<PendingChanges, PickerTab> factory) {
        TABS.put(category, factory);
    }

    public static void addPackWriter(PackWriter writer) {
        PACK_WRITERS.add(writer);
    }

    public static void hideObjects(BiPredicate<ConflictScanner.ConflictScanResult, ConflictScanner.ConflictObject> hidden) {
        HIDDEN.add(hidden);
    }

    public static void addLatePackWriter(LatePackWriter writer) {
        LATE_PACK_WRITERS.add(writer);
    }
}
