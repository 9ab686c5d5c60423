/*
 * Lists the mob objects of a scan snapshot, lets the user pick a source pack for each mob, and
 * optionally a separate baby pack and a spawn-egg pack, then previews the pick. refresh rebuilds
 * the per-snapshot data (labels, search text, candidate base textures) and empties every look
 * cache. Look lists are then built lazily and cached under "key|pick". All picks live in the
 * shared PendingChanges: its conflicts map holds the mob pick and, under the egg object's own key,
 * the egg pick, and its babies map holds the baby pack. renderPreview picks the variant looks or,
 * when there are none, one look per entity kind, and cycles through them over time. It bakes a
 * renderer only when the picked pack's models differ from the applied ones, and otherwise draws a
 * flat texture or a file list.
 */
package com.mg37.variantpicker.gui;

import com.mg37.texturemixer.compat.Packs;
import com.mg37.texturemixer.compat.Platform;
import com.mg37.texturemixer.compat.Resources;
import com.mg37.texturemixer.conflict.Category;
import com.mg37.texturemixer.conflict.ConflictScanner;
import com.mg37.texturemixer.conflict.DependencyResolver;
import com.mg37.texturemixer.conflict.MobNames;
import com.mg37.texturemixer.gui.FlatPreview;
import com.mg37.texturemixer.gui.Labels;
import com.mg37.texturemixer.gui.ListIcons;
import com.mg37.texturemixer.gui.MobPreview;
import com.mg37.texturemixer.gui.PackLookup;
import com.mg37.texturemixer.gui.PackPreviewTextures;
import com.mg37.texturemixer.gui.PendingChanges;
import com.mg37.texturemixer.gui.PickerTab;
import com.mg37.texturemixer.gui.TextureAnimation;
import com.mg37.texturemixer.gui.Theme;
import com.mg37.texturemixer.preview.EmfCompat;
import com.mg37.texturemixer.preview.PreviewEntities;
import com.mg37.texturemixer.preview.PreviewRenderers;
import com.mg37.texturemixer.preview.PreviewTextures;
import com.mg37.texturemixer.scan.ScanManager;
import com.mg37.texturemixer.util.Ids;
import com.mg37.texturemixer.util.PngInfo;
import com.mg37.texturemixer.variant.VariantEntry;
import com.mg37.texturemixer.variant.VariantPaths;
import com.mg37.variantpicker.VariantPickerClient;
import com.mg37.variantpicker.variant.EtfRules;
import com.mg37.variantpicker.variant.PackVariants;
import com.mg37.variantpicker.variant.VariantScanner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackResources;
import net.minecraft.util.Util;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/// Picker tab for mob textures: one entry per mob, with variant looks, baby and spawn-egg
/// sub-fields, and a 3D preview.
public final class MobTab implements PickerTab {

    /**
     * Time each look stays on screen while cycling. With 3 looks and 4000 ms since the cycle
     * started, cycleIndex gives 4000 / 1800 = 2, then 2 % 3 = 2, so the third look is shown.
     */
    private static final long CYCLE_MS = 1800;
    /**
     * details lists at most this many file paths and then one overflow line. For 15 files it shows
     * 12 paths and "... +3".
     */
    private static final int MAX_DETAIL_FILES = 12;

    /// Minimum number of variant copies remapped in the preview.
    private static final int MIN_REMAP_VARIANTS = 16;

    /// Resource-pack id of the vanilla default.
    static final String VANILLA = "vanilla";

    /// Numbered variant model `<dir>name<n>.jem`; the unnumbered file is the base model.
    private static final Pattern MODEL_VARIANT =
            Pattern.compile("((?:optifine|emf)/cem/(?:.*/)?)([a-z_]*[a-z_])(\\d+)\\.jem");

    /// Object names whose label is taken from a related entity, block or item.
    private static final Map<String, String> LABEL_SOURCES = Map.of(
            "bed", "red_bed",
            "signs", "oak_sign",
            "banner", "white_banner",
            "boat", "oak_boat",
            "chest_boat", "oak_chest_boat",
            "armorstand", "armor_stand",
            "enchanting_table_book", "enchanting_table",
            "beacon_beam", "beacon",
            "lead_knot", "lead",
            "fishing_hook", "fishing_rod");

    /**
     * Shared pick store. conflicts is keyed by object key, for both mobs and their spawn-egg
     * items, and babies is keyed by mob key.
     */
    private final PendingChanges pending;

    /**
     * Replaced on every refresh. Holds the EMPTY result until the first snapshot arrives or when
     * the snapshot is null.
     */
    private ConflictScanner.ConflictScanResult scan = ConflictScanner.ConflictScanResult.EMPTY;
    /**
     * Scanned variant entries, looked up by the base texture id string. EMPTY is used when the
     * snapshot's extra result is missing or is not a VariantScanner.ScanResult.
     */
    private VariantScanner.ScanResult variants = VariantScanner.ScanResult.EMPTY;
    /**
     * Mob objects keyed by object key, kept in display order because refresh fills a LinkedHashMap
     * from the sorted list.
     */
    private Map<String, ConflictScanner.ConflictObject> objects = Map.of();
    /**
     * Immutable copy of the key set of objects, in the same sorted order.
     */
    private List<String> keys = List.of();
    /**
     * Display label per object key, built by computeLabel during refresh.
     */
    private final Map<String, String> labels = new HashMap<>();
    /**
     * Search text per key, normalised with Labels.searchKey. It joins the label, the raw name and
     * the descriptions of the entity types behind the object's bases.
     */
    private final Map<String, String> searchText = new HashMap<>();

    /// Candidate variant base textures per object, precomputed at refresh.
    private final Map<String, List<Identifier>> bases = new HashMap<>();

    /// Variant looks cached per object and pick.
    private final Map<String, List<Look>> variantLooks = new HashMap<>();
    /**
     * One look per main entity texture, cached under "key|pick". The pick part reads "null" when
     * nothing is picked.
     */
    private final Map<String, List<Look>> kindLooks = new HashMap<>();
    /**
     * Entries made by entryFor for bases the variant scan does not know. Repeat calls get the same
     * entry until refresh clears the map.
     */
    private final Map<Identifier, VariantEntry> syntheticEntries = new HashMap<>();

    /// Explicitly selected look index per object; absent cycles through the looks.
    private final Map<String, Integer> viewedLooks = new HashMap<>();

    /**
     * Lazily filled by icon. It is cleared on refresh because the entity type behind a key depends
     * on objects and bases.
     */
    private final Map<String, ItemStack> icons = new HashMap<>();
    /**
     * Lazily filled by group and cleared on refresh for the same reason as icons.
     */
    private final Map<String, PickerTab.Group> groups = new HashMap<>();

    /**
     * Renders the main preview. drag and previewClick are forwarded to it.
     */
    private final MobPreview mobPreview = new MobPreview();
    /**
     * Separate preview used only by renderSplitPreview for the baby sub-field.
     */
    private final MobPreview babyPreview = new MobPreview();
    /**
     * Texts for the adult/baby sub-field, shared by every key and returned for any index other
     * than EGG.
     */
    private static final PickerTab.SplitTexts BABIES = new PickerTab.SplitTexts(
            "variantpicker.split.babies", "variantpicker.split.adult",
            "variantpicker.split.baby", "variantpicker.split.adult_label",
            "variantpicker.split.baby_label", 0.5f);
    /**
     * Sub-field index of the spawn-egg split. Indexed split methods pass any other index to the
     * PickerTab defaults, while the unindexed ones handle the baby split.
     */
    private static final int EGG = 1;
    /**
     * Texts for the egg sub-field, returned by splitTexts only when the index is EGG.
     */
    private static final PickerTab.SplitTexts EGG_TEXTS = new PickerTab.SplitTexts(
            "variantpicker.split.egg", "", "", "", "variantpicker.split.egg_label", 0f);
    /// Objects the user demonstrably opened the egg sub-field of, with or without a choice.
    private final Set<String> eggOpen = new HashSet<>();
    /**
     * "key|pick" of the cycle that is running. One pair of fields serves all keys, so moving to
     * another object or pick restarts the cycle at look 0.
     */
    private @Nullable String cycleId;
    /**
     * Millisecond time from Util.getMillis at which the current cycle started.
     */
    private long cycleStart;
    /**
     * Whether the last renderPreview call drew a 3D model. draggable and previewClick read it, so
     * they reflect the most recent frame.
     */
    private boolean preview3dShown;

    /// One preview look: a base texture, its variant number and the file and pack that provide
    /// it; `model` > 0 marks a numbered model variant.
    record Look(Identifier base, int number, Identifier file, @Nullable String pack,
                boolean baby, int model) {
        /**
         * Shorthand for texture looks. A model value of 0 means the look is not a numbered model
         * variant.
         */
        Look(final Identifier base, final int number, final Identifier file,
             final @Nullable String pack, final boolean baby) {
            this(base, number, file, pack, baby, 0);
        }
    }

    /**
     * Only stores the shared pick store. Data is loaded later, when refresh is called.
     */
    public MobTab(final PendingChanges pending) {
        this.pending = pending;
    }

    @Override
    public Component title() {
        // Uses the mobs category title so the tab matches the conflict category it lists.
        return Category.MOBS.title();
    }

    @Override
    public void refresh(final @Nullable ScanManager.ScanSnapshot snapshot) {
        // A null snapshot resets the tab to an empty state, and every list below becomes empty.
        scan = snapshot == null ? ConflictScanner.ConflictScanResult.EMPTY : snapshot.conflicts();
        // The variant scan is carried as an untyped extra under VARIANT_SCAN. The pattern match
        // keeps a result of any other type from being used.
        variants = snapshot != null && snapshot.extra(VariantPickerClient.VARIANT_SCAN)
                instanceof VariantScanner.ScanResult result ? result : VariantScanner.ScanResult.EMPTY;
        // Every per-key cache is emptied here, since each one may refer to objects, packs or picks
        // from the previous snapshot.
        labels.clear();
        searchText.clear();
        bases.clear();
        variantLooks.clear();
        kindLooks.clear();
        syntheticEntries.clear();
        viewedLooks.clear();
        icons.clear();
        groups.clear();
        // Clears the fitted state of the main preview and the static PreviewRenderers and PngInfo
        // caches, so nothing built for the old snapshot is reused.
        mobPreview.clearFits();
        PreviewRenderers.clear();
        PngInfo.clear();
        // Copied into a mutable list because it is sorted below.
        final List<ConflictScanner.ConflictObject> list =
                new ArrayList<>(scan.objects(Category.MOBS));
        // Labels and bases must exist before the sort and the search-text loop, since both read
        // them.
        for (final ConflictScanner.ConflictObject object : list) {
            labels.put(object.key(), computeLabel(object));
            bases.put(object.key(), computeBases(object));
        }
        // Sorts by label without regard to case, then by key, so two mobs with the same label keep
        // a fixed order.
        list.sort(Comparator.comparing((ConflictScanner.ConflictObject o) -> labels.get(o.key()),
                        String.CASE_INSENSITIVE_ORDER)
                .thenComparing(ConflictScanner.ConflictObject::key));
        // A LinkedHashMap keeps the sorted order for keys and for iteration.
        final Map<String, ConflictScanner.ConflictObject> map = new LinkedHashMap<>();
        for (final ConflictScanner.ConflictObject object : list) {
            map.put(object.key(), object);
            final StringBuilder text = new StringBuilder(labels.get(object.key()))
                    .append(' ').append(object.name());
            // Adds the entity names of every base, so a query for the mob's in-game name also
            // finds objects whose own name differs.
            for (final Identifier base : bases.get(object.key())) {
                final EntityType<?> match = entryFor(base).entityType();
                if (match != null) {
                    text.append(' ').append(match.getDescription().getString());
                }
            }
            searchText.put(object.key(), Labels.searchKey(text.toString()));
        }
        objects = map;
        // An immutable snapshot of the order, handed out as-is by keys().
        keys = List.copyOf(map.keySet());
    }

    /**
     * Builds the label by passing the prettified name together with entity, block and, through
     * LABEL_SOURCES, alias lookups to Labels.firstNonNull. The alias lookups are null when the
     * name has no entry.
     */
    private String computeLabel(final ConflictScanner.ConflictObject object) {
        final String ns = object.namespace();
        final String name = object.name();
        final String prettified = Labels.prettify(name);
        final String alias = LABEL_SOURCES.get(name);
        final String resolved = Labels.firstNonNull(prettified,
                Labels.entity(ns, name),
                Labels.block(ns, name),
                alias == null ? null : Labels.entity(ns, alias),
                alias == null ? null : Labels.block(ns, alias),
                alias == null ? null : Labels.item(ns, alias));
        // Objects outside the minecraft namespace get the namespace appended, for example "Label
        // (othermod)".
        return ns.equals("minecraft") ? resolved : resolved + " (" + ns + ")";
    }

    @Override
    public ItemStack icon(final String key) {
        // Computed once per key until refresh clears the cache.
        return icons.computeIfAbsent(key, k -> ListIcons.forEntity(entityTypeOf(k)));
    }

    @Override
    public PickerTab.Group group(final String key) {
        // Cached like icon. The group comes from the resolved entity type, which may be null.
        return groups.computeIfAbsent(key, k -> ListIcons.entityGroup(entityTypeOf(k)));
    }

    /**
     * Resolves an entity type in this order: the registry entry for namespace:name, then the first
     * base whose entry has a type, then MobNames. It returns null for an unknown key.
     */
    private @Nullable EntityType<?> entityTypeOf(final String key) {
        final ConflictScanner.ConflictObject object = objects.get(key);
        if (object == null) {
            return null;
        }
        final Identifier id = Ids.tryBuild(object.namespace(), object.name());
        EntityType<?> type = id == null ? null
                : BuiltInRegistries.ENTITY_TYPE.getOptional(id).orElse(null);
        // The conditional keeps the first non-null type, so later bases cannot replace an earlier
        // match.
        for (final Identifier base : bases(key)) {
            type = type != null ? type : entryFor(base).entityType();
        }
        return type != null ? type : MobNames.entityFor(object.namespace(), object.name());
    }

    /**
     * Gathers candidate variant base textures from every source pack. It keeps only built-in PNGs
     * under textures/entity/ that are not ETF companions, removes babies whose adult is present,
     * and returns them in preview order.
     */
    private List<Identifier> computeBases(final ConflictScanner.ConflictObject object) {
        final Set<Identifier> found = new LinkedHashSet<>();
        for (final String source : object.sources()) {
            for (final Identifier file : object.files(source)) {
                final String path = file.getPath();
                // The substring strips the ".png" suffix, which the previous test guarantees. For
                // example "textures/entity/cow/cow_e.png" gives "cow_e", a companion that is
                // skipped.
                if (!path.startsWith("textures/entity/") || !path.endsWith(".png")
                        || !scan.builtInFiles().contains(file)
                        || isEtfCompanion(path.substring(path.lastIndexOf('/') + 1,
                        path.length() - ".png".length()))) {
                    continue;
                }
                found.add(file);
            }
        }
        // A baby texture is dropped when its adult texture is also a base.
        found.removeIf(id -> id.getPath().endsWith("_baby.png")
                && found.contains(Ids.of(id.getNamespace(), id.getPath()
                .substring(0, id.getPath().length() - "_baby.png".length()) + ".png")));
        // The sort puts a matching name first, then temperate textures, then the rest by id.
        // Boolean keys sort false before true, so each test is negated to put its matches first.
        final List<Identifier> list = new ArrayList<>(found);
        final String name = object.name();
        // For object "cow", a leaf of "cow" or "red_cow" sorts ahead of "mooshroom", because the
        // first key is false for it.
        list.sort(Comparator.<Identifier, Boolean>comparing(id -> {
            final String leaf = id.getPath().substring(id.getPath().lastIndexOf('/') + 1,
                    id.getPath().length() - ".png".length());
            return !(leaf.equals(name) || leaf.endsWith("_" + name));
        }).thenComparing(id -> !(id.getPath().startsWith("temperate_", id.getPath().lastIndexOf('/') + 1)
                || id.getPath().endsWith("_temperate.png"))).thenComparing(Identifier::toString));
        // An immutable copy, because callers such as entityTypeOf and packLooks iterate it and
        // bases(key) hands it out.
        return List.copyOf(list);
    }

    /// ETF companion PNGs (emissive, blink, enchant) are not standalone variant bases.
    private static boolean isEtfCompanion(final String name) {
        // Matches only by leaf suffix, so "cow_e" and "fox_blink2" are excluded while "cow" is
        // kept.
        return name.endsWith("_e") || name.endsWith("_blink")
                || name.endsWith("_blink2") || name.endsWith("_enchant");
    }

    private List<Identifier> bases(final String key) {
        // Unknown keys get an empty list, so callers can iterate without a null check.
        return bases.getOrDefault(key, List.of());
    }

    @Override
    public List<String> keys() {
        return keys;
    }

    @Override
    public boolean matches(final String key, final String query) {
        // The query is compared as given. Matching the stored text therefore relies on the caller
        // passing it in searchKey form. A key without search text falls back to the key itself.
        if (searchText.getOrDefault(key, key).contains(query)
                || Labels.searchKey(key).contains(query)) {
            return true;
        }
        final ConflictScanner.ConflictObject object = objects.get(key);
        if (object != null) {
            for (final String source : object.sources()) {
                // Also matches by source pack title, so searching for a pack lists every mob it
                // touches.
                if (Labels.searchKey(packTitle(source)).contains(query)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean hasConflictFilter() {
        return true;
    }

    @Override
    public boolean isConflict(final String key) {
        final ConflictScanner.ConflictObject object = objects.get(key);
        // Unknown keys are never conflicts. Otherwise the object decides against the current scan.
        return object != null && object.isConflict(scan);
    }

    @Override
    public String label(final String key) {
        return labels.getOrDefault(key, key);
    }

    @Override
    public String status(final String key) {
        // Locked takes precedence over any pick, even one that is still pending.
        if (locked(key)) {
            return I18n.get("texturemixer.conflict.locked_short");
        }
        final String pick = pending.conflicts.get(key);
        // With no pick the default text is shown. Otherwise the pick's pack title is shown, or its
        // raw id when the scan does not know the pack.
        return pick == null ? I18n.get("texturemixer.default_short") : packTitle(pick);
    }

    @Override
    public int statusColor(final String key) {
        if (locked(key)) {
            // ARGB colours, with locked checked first. A pick of any kind (mob, baby or egg, via
            // hasPick) gets the second colour and everything else the third.
            return 0xFFFF7755;
        }
        return hasPick(key) ? 0xFFFFFF55 : 0xFF6F6F6F;
    }

    @Override
    public boolean hasPick(final String key) {
        // A mob counts as picked when it has its own pick, a baby pack, or a pick on its spawn-egg
        // object.
        final ConflictScanner.ConflictObject egg = egg(key);
        return pending.conflicts.containsKey(key) || pending.babies.containsKey(key)
                || (egg != null && pending.conflicts.containsKey(egg.key()));
    }

    @Override
    public boolean modified(final String key) {
        final ConflictScanner.ConflictObject egg = egg(key);
        // Compares the pending and saved values for the same three picks as hasPick. A change to
        // any one of them marks the mob as modified.
        return !Objects.equals(pending.conflicts.get(key), pending.savedConflict(key))
                || !Objects.equals(pending.babies.get(key), pending.savedBaby(key))
                || (egg != null && !Objects.equals(pending.conflicts.get(egg.key()),
                pending.savedConflict(egg.key())));
    }

    /// Source packs of the object, top pack first.
    private List<String> options(final String key) {
        final ConflictScanner.ConflictObject object = objects.get(key);
        if (object == null) {
            return List.of();
        }
        final List<String> options = new ArrayList<>(object.sources());
        Collections.reverse(options);
        return options;
    }

    @Override
    public int optionCount(final String key) {
        return options(key).size();
    }

    @Override
    public int chosenIndex(final String key) {
        final String chosen = pending.conflicts.get(key);
        // Gives -1 both when nothing is picked and when the picked pack is not among this object's
        // sources.
        return chosen == null ? -1 : options(key).indexOf(chosen);
    }

    @Override
    public int defaultIndex(final String key) {
        final ConflictScanner.ConflictObject object = objects.get(key);
        // Index of the pack that wins when nothing is picked, or -1 when it is not among the
        // options.
        return object == null ? -1 : options(key).indexOf(object.defaultWinner());
    }

    @Override
    public Component selectorLabel(final String key) {
        final ConflictScanner.ConflictObject object = objects.get(key);
        if (object == null) {
            return Component.empty();
        }
        if (locked(key)) {
            // A locked object always shows the default winner, whatever pick is pending.
            return Component.translatable("texturemixer.conflict.locked",
                    packTitle(object.defaultWinner()));
        }
        final String chosen = pending.conflicts.get(key);
        return chosen == null
                ? Component.translatable("texturemixer.conflict.default", packTitle(object.defaultWinner()))
                : Component.literal(packTitle(chosen));
    }

    @Override
    public boolean locked(final String key) {
        final ConflictScanner.ConflictObject object = objects.get(key);
        return object != null && object.isLocked(scan);
    }

    /**
     * Ignores locked objects and out-of-range indexes. Otherwise it stores the pick and keeps the
     * egg in step unless the egg has its own choice.
     */
    @Override
    public void choose(final String key, final int index) {
        final List<String> options = options(key);
        if (locked(key) || index < 0 || index >= options.size()) {
            return;
        }
        // Read before the put, because isSplit(EGG) compares the egg pick with eggFollow, and
        // eggFollow depends on the mob pick. For example, with no mob pick and no egg pick the egg
        // is not split, so after picking P the egg follows P.
        final boolean eggSplit = isSplit(key, EGG);
        pending.conflicts.put(key, options.get(index));
        // Look indexes refer to the previous pick's list, so the explicit look is dropped and the
        // preview returns to cycling.
        viewedLooks.remove(key);
        if (!eggSplit) {
            followEgg(key);
        }
    }

    @Override
    public void reset(final String key) {
        // Clears the mob pick, the baby pack, the viewed look, the egg pick and the egg's open
        // flag, so the mob is back on defaults in every sub-field.
        pending.conflicts.remove(key);
        pending.babies.remove(key);
        viewedLooks.remove(key);
        final ConflictScanner.ConflictObject egg = egg(key);
        if (egg != null) {
            pending.conflicts.remove(egg.key());
        }
        eggOpen.remove(key);
    }

    /// Adult/baby sub-field: only meaningful for an entity type that can be a child at all.
    @Override
    public boolean supportsSplit(final String key) {
        // Only the first base decides whether a baby form exists. Locked or base-less objects
        // never offer the split.
        final List<Identifier> bases = bases(key);
        return !locked(key) && !bases.isEmpty()
                && PreviewEntities.canBeBaby(entryFor(bases.get(0)));
    }

    @Override
    public boolean isSplit(final String key) {
        // The baby split is on exactly when a baby pack is stored for the key.
        return pending.babies.containsKey(key);
    }

    @Override
    public void setSplit(final String key, final boolean split) {
        // Turning the split on seeds the baby pack with the pack now shown for the adult. With no
        // shown pack nothing is stored, so the split stays off.
        final String shown = shownPack(key);
        if (split && shown != null) {
            pending.babies.put(key, shown);
        } else {
            pending.babies.remove(key);
        }
    }

    @Override
    public int splitChosenIndex(final String key) {
        final String chosen = pending.babies.get(key);
        // Indexes into the same top-first options as the adult selector, and gives -1 when there
        // is no baby pack.
        return chosen == null ? -1 : options(key).indexOf(chosen);
    }

    @Override
    public void splitChoose(final String key, final int index) {
        final List<String> options = options(key);
        // Out-of-range indexes are ignored, leaving the current baby pack in place.
        if (index >= 0 && index < options.size()) {
            pending.babies.put(key, options.get(index));
        }
    }

    @Override
    public @Nullable String splitPack(final String key) {
        // The stored baby pack, or null when the baby split is off.
        return pending.babies.get(key);
    }

    @Override
    public Component splitLabel(final String key) {
        final String chosen = pending.babies.get(key);
        // Empty text while no baby pack is set.
        return Component.literal(chosen == null ? "" : packTitle(chosen));
    }

    @Override
    public PickerTab.SplitTexts splitTexts(final String key) {
        // The unindexed split methods always deal with the baby sub-field.
        return BABIES;
    }

    /// The spawn-egg item object of the mob, if one was scanned.
    private @Nullable ConflictScanner.ConflictObject egg(final String key) {
        final ConflictScanner.ConflictObject object = objects.get(key);
        return object == null ? null : scan.get(eggKey(object.namespace(), object.name()));
    }

    /// Object key of the spawn-egg item of mob `namespace:mob`.
    public static String eggKey(final String namespace, final String mob) {
        return ConflictScanner.objectKey(Category.ITEMS, namespace, mob + "_spawn_egg");
    }

    /// Packs of the spawn-egg object, top pack first.
    private List<String> eggOptions(final String key) {
        final ConflictScanner.ConflictObject egg = egg(key);
        if (egg == null) {
            return List.of();
        }
        final List<String> options = new ArrayList<>(egg.sources());
        Collections.reverse(options);
        return options;
    }

    /// The mob's pick when the egg object has it too; null means the egg follows the default.
    private @Nullable String eggFollow(final String key) {
        final ConflictScanner.ConflictObject egg = egg(key);
        final String pick = pending.conflicts.get(key);
        return egg != null && pick != null && egg.sources().contains(pick) ? pick : null;
    }

    /// Sets the egg pick to the mob's pick, or removes it when there is nothing to follow.
    private void followEgg(final String key) {
        final ConflictScanner.ConflictObject egg = egg(key);
        if (egg == null) {
            return;
        }
        final String follow = eggFollow(key);
        if (follow == null) {
            pending.conflicts.remove(egg.key());
        } else {
            pending.conflicts.put(egg.key(), follow);
        }
    }

    @Override
    public boolean supportsSplit(final String key, final int which) {
        // Indexes other than EGG go to the interface default.
        if (which != EGG) {
            return PickerTab.super.supportsSplit(key, which);
        }
        final ConflictScanner.ConflictObject egg = egg(key);
        // Needs an egg object, and neither the mob nor its egg may be locked.
        return egg != null && !locked(key) && !egg.isLocked(scan);
    }

    @Override
    public boolean isSplit(final String key, final int which) {
        if (which != EGG) {
            return PickerTab.super.isSplit(key, which);
        }
        final ConflictScanner.ConflictObject egg = egg(key);
        // The egg counts as split when the user opened it, or when its pick differs from what
        // following the mob would give. For example, mob pick P with egg pick Q shows the split
        // even if it was never opened.
        return egg != null && (eggOpen.contains(key)
                || !Objects.equals(pending.conflicts.get(egg.key()), eggFollow(key)));
    }

    @Override
    public void setSplit(final String key, final int which, final boolean split) {
        if (which != EGG) {
            PickerTab.super.setSplit(key, which, split);
            return;
        }
        final ConflictScanner.ConflictObject egg = egg(key);
        if (egg == null) {
            return;
        }
        // Opening marks the egg and seeds its pick with the egg's default winner unless one is
        // already stored. Closing drops the mark and makes the egg follow the mob again.
        if (split) {
            eggOpen.add(key);
            pending.conflicts.putIfAbsent(egg.key(), egg.defaultWinner());
        } else {
            eggOpen.remove(key);
            followEgg(key);
        }
    }

    @Override
    public int splitOptionCount(final String key, final int which) {
        // Counts the egg object's packs for EGG, and defers to the interface for other indexes.
        return which == EGG ? eggOptions(key).size() : PickerTab.super.splitOptionCount(key, which);
    }

    @Override
    public int splitChosenIndex(final String key, final int which) {
        if (which != EGG) {
            return PickerTab.super.splitChosenIndex(key, which);
        }
        final ConflictScanner.ConflictObject egg = egg(key);
        final String chosen = egg == null ? null : pending.conflicts.get(egg.key());
        // Index into eggOptions. Gives -1 when the egg has no pick of its own.
        return chosen == null ? -1 : eggOptions(key).indexOf(chosen);
    }

    @Override
    public void splitChoose(final String key, final int which, final int index) {
        if (which != EGG) {
            PickerTab.super.splitChoose(key, which, index);
            return;
        }
        final ConflictScanner.ConflictObject egg = egg(key);
        final List<String> options = eggOptions(key);
        if (egg == null || index < 0 || index >= options.size()) {
            return;
        }
        // Marks the egg as open, so the sub-field stays visible even when the choice equals the
        // pack it would follow.
        eggOpen.add(key);
        pending.conflicts.put(egg.key(), options.get(index));
    }

    @Override
    public @Nullable String splitPack(final String key, final int which) {
        if (which != EGG) {
            return PickerTab.super.splitPack(key, which);
        }
        final ConflictScanner.ConflictObject egg = egg(key);
        // With no egg pick the egg's default winner is reported, so the label never reads empty
        // while an egg exists.
        return egg == null ? null
                : pending.conflicts.getOrDefault(egg.key(), egg.defaultWinner());
    }

    @Override
    public Component splitLabel(final String key, final int which) {
        if (which != EGG) {
            return PickerTab.super.splitLabel(key, which);
        }
        // Shows the same pack that splitPack reports, including the default-winner fallback.
        final String pack = splitPack(key, EGG);
        return Component.literal(pack == null ? "" : packTitle(pack));
    }

    @Override
    public PickerTab.SplitTexts splitTexts(final String key, final int which) {
        // EGG gets the egg texts, and every other index gets the baby texts.
        return which == EGG ? EGG_TEXTS : BABIES;
    }

    @Override
    public void renderSplitPreview(final GuiGraphicsExtractor graphics, final String key,
                                   final PickerTab.Box box, final int mouseX, final int mouseY) {
        // Draws the baby sub-field preview from the stored baby pack. It returns early while there
        // is no baby pack, object or base.
        final ConflictScanner.ConflictObject object = objects.get(key);
        final String pack = pending.babies.get(key);
        final List<Identifier> bases = bases(key);
        if (object == null || pack == null || bases.isEmpty()) {
            return;
        }
        // Prefer the pack's first baby look; otherwise fall back to the first base's look.
        Look baby = null;
        for (final Look look : packLooks(object, pack)) {
            if (look.baby()) {
                baby = look;
                break;
            }
        }
        // lookFor yields the pick's own copy of the first base when the pack has it, and otherwise
        // the top pack's copy.
        final Look look = baby != null ? baby : lookFor(object, bases.get(0), pack);
        final VariantEntry variant = entryFor(look.base());
        final PackPreviewTextures.Preview sprite = PackPreviewTextures.get(look.pack(), look.file());
        // Without an entity type there is no model to render. The baby preview, unlike the main
        // one, has no flat fallback.
        if (variant.entityType() == null) {
            return;
        }
        // The applied baby pack, or the applied mob pick when no baby pack was saved.
        // previewRenderer bakes only when the baby pack differs from it.
        final String applied = pending.savedBaby(key) != null ? pending.savedBaby(key)
                : pending.savedConflict(key);
        final EntityRenderer<?, ?> baked = previewRenderer(object, variant.entityType(),
                pack, applied);
        // The id string joins "baby|", the look's pack and its file. The remap is supplied lazily
        // and is empty while the pack texture has not loaded.
        babyPreview.render(graphics, variant, true, baked, "baby|" + look.pack() + "|" + look.file(),
                () -> sprite == null ? Map.of() : remapFor(look, sprite.texture()), box, mouseX, mouseY);
    }

    @Override
    public Component resetLabel() {
        return Component.translatable("texturemixer.default_short");
    }

    @Override
    public String packTitle(final String packId) {
        final ConflictScanner.SourcePack pack = scan.pack(packId);
        // Falls back to the raw id for packs the scan does not know.
        return pack != null ? pack.title() : packId;
    }

    @Override
    public @Nullable String optionPack(final String key, final int index) {
        final List<String> options = options(key);
        // Null for out-of-range indexes. Otherwise the pack at that top-first position.
        return index >= 0 && index < options.size() ? options.get(index) : null;
    }

    @Override
    public @Nullable String shownPack(final String key) {
        final ConflictScanner.ConflictObject object = objects.get(key);
        final String pick = pending.conflicts.get(key);
        // The pending pick, else the default winner, else null for an unknown key.
        return pick != null ? pick : object == null ? null : object.defaultWinner();
    }

    /// Variant looks of the shown pack, cached per object and pick.
    private List<Look> variantLooks(final String key) {
        final String pick = pending.conflicts.get(key);
        return variantLooks.computeIfAbsent(key + "|" + pick, k -> computeVariantLooks(key, pick));
    }

    private List<Look> computeVariantLooks(final String key, final @Nullable String pick) {
        final ConflictScanner.ConflictObject object = objects.get(key);
        final List<Look> looks = new ArrayList<>();
        if (object == null) {
            return looks;
        }
        // With no pick the default winner's looks are shown. An object without a default winner
        // has no looks.
        final String shown = pick != null ? pick : object.defaultWinner();
        if (shown == null) {
            return looks;
        }
        return packLooks(object, shown);
    }

    /// Numbered texture variants the pack offers for each base, or its numbered model variants
    /// when there are none.
    private List<Look> packLooks(final ConflictScanner.ConflictObject object,
                                 final String pick) {
        final List<Look> looks = new ArrayList<>();
        for (final Identifier base : bases(object.key())) {
            final TreeMap<Integer, Identifier> numbers =
                    PackVariants.of(object.files(pick), base);
            // A base with only number 1 or no numbers offers no variants and adds nothing.
            if (numbers.keySet().stream().noneMatch(n -> n > 1)) {
                continue;
            }
            final EtfRules rules = rules(object, pick, base);
            final List<Look> forBase = new ArrayList<>();
            // Look 1 uses the pick's own copy when it has one. Otherwise it uses the base from the
            // top pack that holds it, so the variants start from the texture that would really
            // apply.
            final @Nullable Identifier baseFile = numbers.get(1);
            forBase.add(baseFile != null ? new Look(base, 1, baseFile, pick, false)
                    : new Look(base, 1, base, topPack(object, base), false));
            numbers.forEach((n, file) -> {
                if (n > 1) {
                    forBase.add(new Look(base, n, file, pick, rules.isBaby(n)));
                }
            });
            // Looks are grouped by base, in the order of bases, and sorted within each group.
            addSorted(looks, forBase);
        }
        // Model variants are tried only when no base has numbered textures in this pack.
        if (looks.isEmpty()) {
            looks.addAll(modelLooks(object, pick));
        }
        return List.copyOf(looks);
    }

    /// Looks for the pack's numbered `.jem` variants whose base model exists in some source
    /// pack, preceded by the base model itself.
    private List<Look> modelLooks(final ConflictScanner.ConflictObject object, final String pack) {
        final List<Identifier> bases = bases(object.key());
        final @Nullable Identifier texture = bases.isEmpty() ? null : bases.get(0);
        final List<Identifier> files = object.files(pack);
        final TreeMap<Integer, Identifier> numbered = new TreeMap<>();
        for (final Identifier file : files) {
            final Matcher matcher = MODEL_VARIANT.matcher(file.getPath());
            if (!matcher.matches() || Integer.parseInt(matcher.group(3)) < 2) {
                continue;
            }
            final Identifier baseModel = Ids.tryBuild(file.getNamespace(),
                    matcher.group(1) + matcher.group(2) + ".jem");
            // The base model may come from this pack or any other source. A numbered file with no
            // base model anywhere is skipped.
            if (baseModel == null || (!files.contains(baseModel) && object.sources().stream()
                    .noneMatch(s -> object.files(s).contains(baseModel)))) {
                continue;
            }
            // When two files share a number, for example under both optifine and emf paths, the
            // first one listed is kept.
            numbered.putIfAbsent(Integer.parseInt(matcher.group(3)), file);
        }
        // Both the numbered models and a texture are needed, since every look is drawn on the
        // first base texture.
        if (numbered.isEmpty() || texture == null) {
            return List.of();
        }
        final List<Look> looks = new ArrayList<>();
        // The base-model look is derived from the lowest-numbered file's directory and name. It
        // gets number 1 and model 1, so it also goes through modelLookRenderer.
        final Identifier first = numbered.firstEntry().getValue();
        looks.add(new Look(texture, 1, Ids.tryBuild(first.getNamespace(),
                MODEL_VARIANT.matcher(first.getPath()).replaceFirst("$1$2.jem")),
                pack, false, 1));
        numbered.forEach((n, file) -> looks.add(new Look(texture, n, file, pack, false, n)));
        return looks;
    }

    /// Adult looks before baby looks, each ordered by variant number.
    private static void addSorted(final List<Look> looks, final List<Look> forBase) {
        // The Boolean key sorts false first, which puts adult looks before baby looks. Each group
        // is then ordered by variant number.
        forBase.sort(Comparator.<Look, Boolean>comparing(Look::baby).thenComparingInt(Look::number));
        looks.addAll(forBase);
    }

    private EtfRules rules(final ConflictScanner.ConflictObject object,
                           final @Nullable String pick, final Identifier base) {
        // ETF rules read the pack files through PackLookup, so the baby flags reflect the pack
        // being looked at.
        return EtfRules.forTexture(object, pick, base,
                (pack, file) -> PackLookup.of(pack).read(file));
    }

    /// One look per main entity texture of the object; when a base cannot be classified the
    /// object shows only its first base. Cached per object and pick.
    private List<Look> kindLooks(final String key) {
        // Hand-built cache lookup rather than computeIfAbsent, because the method has several
        // early returns.
        final String pick = pending.conflicts.get(key);
        final String cacheKey = key + "|" + pick;
        final List<Look> cached = kindLooks.get(cacheKey);
        if (cached != null) {
            return cached;
        }
        final ConflictScanner.ConflictObject object = objects.get(key);
        final List<Identifier> bases = bases(key);
        if (object == null) {
            return List.of();
        }
        final List<Look> result;
        if (bases.isEmpty()) {
            final Look modelOnly = modelOnlyLook(object, pick);
            result = modelOnly == null ? List.of() : List.of(modelOnly);
        } else {
            final List<Look> looks = new ArrayList<>();
            for (final Identifier base : bases) {
                final VariantEntry entry = entryFor(base);
                // A base with no entity type counts as not main. A null result from isMainTexture
                // means the base could not be classified.
                final Boolean main = entry.entityType() == null
                        ? Boolean.FALSE
                        : PreviewEntities.isMainTexture(entry);
                if (main == null) {
                    // One unclassifiable base collapses the result to a single look of the first
                    // base.
                    return List.of(lookFor(object, bases.get(0), pick));
                }
                if (main) {
                    looks.add(lookFor(object, base, pick));
                }
            }
            // When no base is main, the first base still gives one look, so objects with bases
            // always have something to show.
            if (looks.isEmpty()) {
                looks.add(lookFor(object, bases.get(0), pick));
            }
            result = List.copyOf(looks);
        }
        kindLooks.put(cacheKey, result);
        return result;
    }

    /// Look for an object that only ships model files, shown on the mob's default texture path.
    private @Nullable Look modelOnlyLook(final ConflictScanner.ConflictObject object,
                                         final @Nullable String pick) {
        // Needs at least one model file in any source, and a texture path
        // textures/entity/<name>.png whose entry resolves to an entity type.
        final boolean hasModel = object.sources().stream().anyMatch(source -> object.files(source)
                .stream().anyMatch(file -> EmfCompat.isModelFile(file.getPath())));
        final Identifier base = Ids.tryBuild(object.namespace(),
                "textures/entity/" + object.name() + ".png");
        if (!hasModel || base == null || entryFor(base).entityType() == null) {
            return null;
        }
        // Uses the pick when there is one, otherwise the default winner, as the pack holding the
        // texture.
        return new Look(base, 1, base, pick != null ? pick : object.defaultWinner(), false);
    }

    /// Look of one base texture: the pick's own copy when it has one, otherwise the top pack
    /// holding it.
    private Look lookFor(final ConflictScanner.ConflictObject object, final Identifier base,
                         final @Nullable String pick) {
        // The pick's own copy of the base wins when it has one.
        if (pick != null && object.files(pick).contains(base)) {
            return new Look(base, 1, base, pick, false);
        }
        // A pick with its own model but without this texture is shown on the vanilla texture.
        if (pick != null && DependencyResolver.hasOwnModel(object.files(pick))
                && object.files(VANILLA).contains(base)) {
            return new Look(base, 1, base, VANILLA, false);
        }
        // Falls back to the top pack holding the base, which may be null when no source has it.
        return new Look(base, 1, base, topPack(object, base), false);
    }

    /**
     * Scans from the end of sources, since options reverses them to put the top pack first.
     * Returns null when no source has the file.
     */
    private static @Nullable String topPack(final ConflictScanner.ConflictObject object,
                                            final Identifier file) {
        final List<String> sources = object.sources();
        for (int i = sources.size() - 1; i >= 0; i--) {
            if (object.files(sources.get(i)).contains(file)) {
                return sources.get(i);
            }
        }
        return null;
    }

    /// Variant looks when there are any, otherwise one look per entity kind.
    private List<Look> displayLooks(final String key) {
        final List<Look> looks = variantLooks(key);
        // Used for drawing and cycling. lookCount and lookChosen deal only with variant looks.
        return looks.isEmpty() ? kindLooks(key) : looks;
    }

    @Override
    public int lookCount(final String key) {
        // Kind looks are not counted, so a mob without texture or model variants reports 0.
        return variantLooks(key).size();
    }

    @Override
    public int lookChosen(final String key) {
        final Integer viewed = viewedLooks.get(key);
        // A stored index beyond the current list, for example after the pack's variants changed,
        // is treated as no choice.
        return viewed != null && viewed < variantLooks(key).size() ? viewed : -1;
    }

    @Override
    public int lookShown(final String key) {
        final int chosen = lookChosen(key);
        // With no explicit look it cycles over every displayable look, kind looks included.
        return chosen >= 0 ? chosen : cycleIndex(key, displayLooks(key).size());
    }

    @Override
    public Component lookLabel(final String key) {
        final int count = variantLooks(key).size();
        final int chosen = lookChosen(key);
        // Without an explicit look the label shows the total count.
        if (chosen < 0) {
            return Component.translatable("variantpicker.look.random", count);
        }
        // Shown 1-based, for example "2 of 5". Baby looks are wrapped in the baby label.
        final Component label = Component.translatable("variantpicker.look", chosen + 1, count);
        return variantLooks(key).get(chosen).baby()
                ? Component.translatable("variantpicker.look.baby", label) : label;
    }

    @Override
    public void lookChoose(final String key, final int index) {
        // Any out-of-range index, including -1, clears the choice and returns the preview to
        // cycling.
        if (index >= 0 && index < variantLooks(key).size()) {
            viewedLooks.put(key, index);
        } else {
            viewedLooks.remove(key);
        }
    }

    @Override
    public int lookNumber(final String key, final int index) {
        final List<Look> looks = variantLooks(key);
        // Out-of-range indexes give 1, the base number.
        return index >= 0 && index < looks.size() ? looks.get(index).number() : 1;
    }

    /// Index cycling through the looks every CYCLE_MS, restarted when the object or pick changes.
    private int cycleIndex(final String key, final int count) {
        // Zero or one look needs no timer, and cycleId is left untouched.
        if (count <= 1) {
            return 0;
        }
        final String id = key + "|" + pending.conflicts.get(key);
        final long now = Util.getMillis();
        // A new key or pick restarts the timer, so the first look is shown at once.
        if (!id.equals(cycleId)) {
            cycleId = id;
            cycleStart = now;
        }
        // Elapsed time divided by CYCLE_MS, modulo the count. For example, 5400 ms with 2 looks
        // gives 3 % 2 = 1.
        return (int) ((now - cycleStart) / CYCLE_MS % count);
    }

    /// The scanned variant entry of a base texture, or a synthetic single-variant entry built
    /// from its path.
    private VariantEntry entryFor(final Identifier base) {
        final VariantEntry entry = variants.get(base.toString());
        if (entry != null) {
            return entry;
        }
        return syntheticEntries.computeIfAbsent(base, texture -> {
            final String relative = VariantPaths.relativePath(texture);
            final EntityType<?> type = relative == null ? null
                    : MobNames.entityFor(texture.getNamespace(), relative);
            return new VariantEntry(texture, relative == null ? texture.getPath() : relative,
                    List.of(new VariantEntry.Variant(1, texture, "")), type);
        });
    }

    /**
     * Builds the tooltip lines: the shown pack's title, the lock notice, the variant count, the
     * first MAX_DETAIL_FILES file paths and an overflow line.
     */
    public List<Component> details(final String key) {
        final ConflictScanner.ConflictObject object = objects.get(key);
        if (object == null) {
            return List.of();
        }
        final String pick = pending.conflicts.get(key);
        // The same shown-pack rule as shownPack, read directly from the object.
        final String pack = pick != null ? pick : object.defaultWinner();
        final List<Component> lines = new ArrayList<>();
        lines.add(Component.literal(packTitle(pack)).withStyle(Theme.color(0xFFFFFF55)));
        if (locked(key)) {
            lines.add(Component.translatable("texturemixer.conflict.locked_info")
                    .withStyle(Theme.color(0xFFFF7755)));
        }
        final int looks = variantLooks(key).size();
        if (looks > 0) {
            lines.add(Component.translatable("variantpicker.details.variants", looks)
                    .withStyle(Theme.color(0xFFFFFFFF)));
        }
        final List<Identifier> files = object.files(pack);
        for (int i = 0; i < files.size() && i < MAX_DETAIL_FILES; i++) {
            lines.add(Component.literal(files.get(i).getPath()).withStyle(Theme.color(0xFFA8A8A8)));
        }
        if (files.size() > MAX_DETAIL_FILES) {
            lines.add(Component.literal("... +" + (files.size() - MAX_DETAIL_FILES))
                    .withStyle(Theme.color(0xFFA8A8A8)));
        }
        return lines;
    }

    @Override
    public void renderPreview(final GuiGraphicsExtractor graphics, final String key,
                              final PickerTab.Box box, final int mouseX, final int mouseY) {
        // Reset before any early return, so drag and click are off whenever no 3D model was drawn
        // this frame.
        preview3dShown = false;
        final ConflictScanner.ConflictObject object = objects.get(key);
        if (object == null) {
            return;
        }
        final List<Look> looks = displayLooks(key);
        if (looks.isEmpty()) {
            // With no looks at all, the file names of the shown pack are listed instead.
            renderFiles(graphics, object, box);
            return;
        }
        // Clamped into range because lookShown may count a different list than displayLooks
        // returns.
        final Look look = looks.get(Math.max(0, Math.min(lookShown(key), looks.size() - 1)));
        final VariantEntry entry = entryFor(look.base());
        final PackPreviewTextures.Preview sprite =
                PackPreviewTextures.get(look.pack(), look.file());
        // A 3D render is tried only when the base maps to an entity type.
        if (entry.entityType() != null) {
            // Model variant looks get their own renderer; other looks bake the picked pack's
            // models against the applied ones.
            final EntityRenderer<?, ?> baked = look.model() > 0
                    ? modelLookRenderer(object, entry.entityType(), look)
                    : previewRenderer(object, entry.entityType(),
                    pending.conflicts.get(object.key()), pending.savedConflict(object.key()));
            // The render call reports whether a model was drawn. The remap supplier runs only when
            // needed and stays empty until the pack texture has loaded.
            preview3dShown = mobPreview.render(graphics, entry, look.baby(), baked,
                    look.pack() + "|" + look.file(),
                    () -> sprite == null ? Map.of() : remapFor(look, sprite.texture()),
                    box, mouseX, mouseY);
        }
        // Flat fallback: a loaded pack sprite is drawn at the current animation frame, otherwise
        // the file itself. For example, a 64-pixel-high sprite with 16-pixel frames has 4 frames.
        if (!preview3dShown) {
            if (sprite != null) {
                final int frame = TextureAnimation.currentFrame(look.pack(), look.file(),
                        sprite.height() / sprite.frameHeight());
                FlatPreview.draw(graphics, sprite.texture(), sprite.width(), sprite.height(), frame, box);
            } else {
                FlatPreview.render(graphics, look.file(), box);
            }
        }
        // The baby tag is drawn near the bottom-left of the box, and only over a 3D preview of a
        // baby look.
        if (preview3dShown && look.baby()) {
            final Component tag = Component.translatable("variantpicker.preview.baby");
            graphics.text(Minecraft.getInstance().font, tag,
                    box.x() + 5, box.y() + box.height() - 13, 0xFFFFFF55, true);
        }
    }

    /// Renderer baked with the picked pack's model set, or null when models cannot differ, the
    /// pick equals the applied pack, or the object has no model files. A vanilla pick replaces
    /// every model file with neutral content; a pick with its own model adds its models and
    /// neutral properties for the model properties it lacks; otherwise each model file comes
    /// from its top pack.
    private @Nullable EntityRenderer<?, ?> previewRenderer(
            final ConflictScanner.ConflictObject object, final EntityType<?> type,
            final @Nullable String pick, final @Nullable String applied) {
        if (!PreviewRenderers.modelsCanDiffer()) {
            return null;
        }
        // Nothing selected differently from the applied set -> identical rendering, no bake.
        if (Objects.equals(pick, applied)) {
            return null;
        }
        // Gathers the object's model files from every source, without duplicates, in source order.
        final List<Identifier> modelFiles = new ArrayList<>();
        for (final String source : object.sources()) {
            for (final Identifier file : object.files(source)) {
                if (EmfCompat.isModelFile(file.getPath()) && !modelFiles.contains(file)) {
                    modelFiles.add(file);
                }
            }
        }
        if (modelFiles.isEmpty()) {
            return null;
        }
        // Keyed by pack-relative path. A LinkedHashMap keeps the order in which files were added
        // for baking.
        final Map<String, byte[]> files = new LinkedHashMap<>();
        final boolean pickHasModel = pick != null && DependencyResolver.hasOwnModel(object.files(pick));
        if (VANILLA.equals(pick)) {
            // Every model file of the object is replaced with neutral content.
            for (final Identifier file : modelFiles) {
                final byte[] neutral = neutralModel(file);
                if (neutral != null) {
                    files.put(DependencyResolver.packPath(file), neutral);
                }
            }
        } else if (pickHasModel) {
            // The pick's own models, together with the parts they depend on, come first.
            // putIfAbsent below cannot replace them.
            files.putAll(packModels(pick, object.files(pick)));
            // Model properties of other packs that the pick lacks are neutralised.
            for (final String source : object.sources()) {
                for (final Identifier file : object.files(source)) {
                    if (EmfCompat.isModelFile(file.getPath()) && file.getPath().endsWith(".properties")
                            && !object.files(pick).contains(file)) {
                        files.putIfAbsent(DependencyResolver.packPath(file), DependencyResolver.NEUTRAL_PROPERTIES);
                    }
                }
            }
        } else {
            // Neither vanilla nor a pack with its own model: each model file is read from its top
            // pack. Files that cannot be read are left out.
            for (final Identifier file : modelFiles) {
                final String top = topPack(object, file);
                final byte[] bytes = top == null ? null : PackLookup.of(top).read(file);
                if (bytes != null) {
                    files.put(DependencyResolver.packPath(file), bytes);
                }
            }
        }
        // The cache key joins the object key and the pick. It is used both for baby previews and
        // for main previews.
        return PreviewRenderers.bake(type, object.key() + "|" + pick, files);
    }

    /// Renderer for a model look: the pack's model files, with the look's numbered model put in
    /// place of the base model and the base model's properties neutral.
    private @Nullable EntityRenderer<?, ?> modelLookRenderer(
            final ConflictScanner.ConflictObject object, final EntityType<?> type, final Look look) {
        // Returns null when models cannot differ or when the look has no pack to read from.
        if (!PreviewRenderers.modelsCanDiffer() || look.pack() == null) {
            return null;
        }
        final PackLookup lookup = PackLookup.of(look.pack());
        final Map<String, byte[]> files = new LinkedHashMap<>(
                packModels(look.pack(), object.files(look.pack())));
        final Matcher matcher = MODEL_VARIANT.matcher(look.file().getPath());
        // basePath has no extension. A file that does not match the pattern only loses its ".jem"
        // suffix.
        final String basePath = matcher.matches() ? matcher.group(1) + matcher.group(2)
                : look.file().getPath().replaceFirst("\\.jem$", "");
        // Returns null without baking when the numbered model cannot be read.
        final byte @Nullable [] variant = lookup.read(look.file());
        if (variant == null) {
            return null;
        }
        final String ns = look.file().getNamespace();
        // The numbered model is stored under the base model's path, so the renderer loads it in
        // place of the base. Neutral properties keep other variant rules from applying.
        files.put(DependencyResolver.packPath(Ids.of(ns, basePath + ".jem")), variant);
        files.put(DependencyResolver.packPath(Ids.of(ns, basePath + ".properties")),
                DependencyResolver.NEUTRAL_PROPERTIES);
        // The model number is part of the cache key, so each model variant bakes its own renderer.
        return PreviewRenderers.bake(type, object.key() + "|" + look.pack() + "|model"
                + look.model(), files);
    }

    /**
     * Finds the loaded pack whose Packs.id equals packId. Returns an empty map when no such pack
     * is loaded or the file list holds no model files.
     */
    private static Map<String, byte[]> packModels(final String packId,
                                                  final List<Identifier> files) {
        final List<Identifier> models = files.stream()
                .filter(f -> EmfCompat.isModelFile(f.getPath())).toList();
        final PackResources pack = Minecraft.getInstance()
                .getResourceManager().listPacks()
                .filter(p -> Packs.id(p).equals(packId))
                .findFirst().orElse(null);
        return pack == null || models.isEmpty() ? Map.of()
                : DependencyResolver.modelsWithParts(pack, models);
    }

    /// Neutral content for a model file: an empty `.jem` or neutral properties; null for
    /// other files.
    static byte @Nullable [] neutralModel(final Identifier file) {
        final String path = file.getPath();
        if (path.endsWith(".jem")) {
            // An empty model list. Baking it replaces the model file's content with a model that
            // has no parts.
            return "{\"textureSize\":[64,32],\"models\":[]}".getBytes(StandardCharsets.UTF_8);
        }
        return path.endsWith(".properties") ? DependencyResolver.NEUTRAL_PROPERTIES : null;
    }

    /// Texture remap for the preview, covering at least MIN_REMAP_VARIANTS variant numbers;
    /// companion textures are resolved from the look's pack, or the resource manager when the
    /// look has no pack.
    private Map<Identifier, Identifier> remapFor(final Look look, final Identifier target) {
        int variants = MIN_REMAP_VARIANTS;
        final VariantEntry entry = this.variants.get(look.base().toString());
        if (entry != null) {
            variants = Math.max(variants, entry.variants().get(entry.variants().size() - 1).number());
        }
        variants = Math.max(variants, look.number());
        return PreviewTextures.remap(look.base(), variants, target, suffix -> {
            // The companion path is derived from the look's file by suffix. It is null when no
            // companion can be derived.
            final Identifier copy = PreviewTextures.companion(look.file(), suffix);
            if (copy == null) {
                return null;
            }
            // With no pack, existence is checked in the resource manager. Otherwise it is checked
            // only in the look's pack, so other packs' companions are never used.
            final boolean exists = look.pack() == null
                    ? Resources.get(Minecraft.getInstance()
                    .getResourceManager(), copy).isPresent()
                    : PackLookup.of(look.pack()).inPack(copy);
            final PackPreviewTextures.Preview preview = exists
                    ? PackPreviewTextures.get(look.pack(), copy) : null;
            return preview == null ? null : preview.texture();
        });
    }

    /**
     * Draws the shown pack's file names in a dark box. It starts 18 pixels down and steps 10
     * pixels per line.
     */
    private void renderFiles(final GuiGraphicsExtractor graphics,
                             final ConflictScanner.ConflictObject object, final PickerTab.Box box) {
        final String pick = pending.conflicts.get(object.key());
        final List<Identifier> files = object.files(pick != null ? pick : object.defaultWinner());
        graphics.fill(box.x(), box.y(), box.x() + box.width(), box.y() + box.height(), 0x99000000);
        Theme.outline(graphics, box.x(), box.y(), box.width(), box.height(), 0xFF555555);
        int y = box.y() + 18;
        final var font = Minecraft.getInstance().font;
        for (final Identifier file : files) {
            // Stops with "..." when the next line would start within 14 pixels of the bottom edge.
            if (y > box.y() + box.height() - 14) {
                graphics.text(font, "...", box.x() + 8, y, 0xFF6F6F6F, true);
                break;
            }
            final String name = file.getPath().substring(file.getPath().lastIndexOf('/') + 1);
            // Only the leaf name is drawn, cut to fit the box width minus 16 pixels of padding.
            graphics.text(font, font.plainSubstrByWidth(name, box.width() - 16), box.x() + 8, y, 0xFFA8A8A8, true);
            y += 10;
        }
    }

    @Override
    public boolean draggable() {
        // Follows the most recent renderPreview call.
        return preview3dShown;
    }

    @Override
    public void drag(final double dx, final double dy) {
        mobPreview.drag(dx, dy);
    }

    @Override
    public boolean previewClick(final double x, final double y) {
        // Clicks reach the model only while a 3D preview is shown.
        return preview3dShown && mobPreview.click(x, y);
    }

    @Override
    public Component emptyMessage(final boolean filtered) {
        // A filtered empty list gets the shared message, and an empty tab gets the mobs-specific
        // one.
        return Component.translatable(filtered
                ? "texturemixer.empty_filtered" : "variantpicker.mobs.empty");
    }

    @Override
    public @Nullable Component warning() {
        // Warns only when variant entries were scanned but the entity_texture_features mod is not
        // loaded.
        return !variants.entries().isEmpty() && !Platform.isModLoaded("entity_texture_features")
                ? Component.translatable("variantpicker.etf_missing") : null;
    }

    @Override
    public void close() {
        // Releases both previews and clears the static renderer, pack-texture and animation
        // caches, so nothing from this tab outlives it.
        mobPreview.close();
        babyPreview.close();
        PreviewRenderers.clear();
        PackPreviewTextures.clear();
        TextureAnimation.clear();
    }
}
