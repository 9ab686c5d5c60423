/*
 * Lets the player pick a per-entity look for the living entity under the crosshair and previews it
 * live. open() finds the target and reads its current texture from a fresh render state. It then
 * resolves the conflict object for that texture and keeps only the packs that offer at least one
 * look. The arrow buttons replace choice and push it to EntityLooks.preview, so the entity renders
 * with it at once. done() stores the choice through EntityLooks.set, and both close paths clear
 * the preview. A null choice means the normal look, which is shown under the object's default
 * winner pack.
 */
package com.mg37.variantpicker.entity;

import com.mg37.texturemixer.Applier;
import com.mg37.texturemixer.compat.Platform;
import com.mg37.texturemixer.config.TextureMixerConfig;
import com.mg37.texturemixer.conflict.ConflictScanner;
import com.mg37.texturemixer.gui.FlatButton;
import com.mg37.texturemixer.gui.Theme;
import com.mg37.texturemixer.scan.ScanManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** Per-entity look picker: opened with the key while looking at an entity. The entity is
 ** previewed with the current pick; the pick (pack, look) is saved per world on done. */
public final class EntityLookScreen extends Screen {
    /**
     * Used both as the block pick distance and as the upper bound of the entity search, in blocks.
     */
    private static final double REACH = 48.0;
    private static final int PANEL_W = 220;
    private static final int PANEL_H = 196;
    /**
     * The pack row sits at top + 20 + PREVIEW_H + 6 in both init and extractRenderState, and the
     * look buttons are found by that y, so the two must stay equal.
     */
    private static final int PREVIEW_H = 104;

    private final LivingEntity entity;
    private final Identifier base;
    private final ConflictScanner.ConflictObject object;
    /** Packs that can restyle the entity's object, in reverse source order. */
    private final List<String> packs;
    /**
     * The pick saved before opening, kept so done() can tell whether a model override changed.
     */
    private final EntityLooks.@Nullable Choice original;
    private EntityLooks.@Nullable Choice choice;
    private int left, top;

    private EntityLookScreen(LivingEntity entity, Identifier base, ConflictScanner.ConflictObject object, List<String> packs) {
        super(entity.getType().getDescription());
        this.entity = entity;
        this.base = base;
        this.object = object;
        this.packs = packs;
        this.original = EntityLooks.get(entity.getUUID());
        // A saved pick whose pack no longer offers looks here starts the screen at the normal
        // look, while original still holds it for the comparison in done().
        this.choice = original != null && packs.contains(original.pack()) ? original : null;
    }

    /** Opens the picker for the entity under the crosshair; shows a message instead when
     ** there is no entity or fewer than two looks to pick from. */
    public static void open(Minecraft client) {
        LivingEntity entity = target(client);
        if (entity == null) {
            client.gui.setOverlayMessage(Component.translatable("variantpicker.entity.none"), false);
            return;
        }
        Identifier base = baseTexture(client, entity);
        ConflictScanner.ConflictObject object = base != null ? EntityLooks.object(base) : null;
        List<String> packs = new ArrayList<>();
        int looks = 0;
        if (object != null) for (String pack : object.sources()) {
            // Counts the distinct look numbers this pack has for the entity's current texture.
            int n = EntityLooks.looks(object, pack, base).size();
            // A pack that only ships a model (.jem) still counts as one look.
            if (n == 0 && EntityLooks.usesModel(new EntityLooks.Choice(pack, 1, null), object)) n = 1;
            if (n > 0) { packs.add(pack); looks += n; }
        }
        // Reversed so the order matches the packs field.
        Collections.reverse(packs);
        // One pack with one look, or two packs where only one counts, leaves nothing to choose
        // between.
        if (looks < 2) {
            client.gui.setOverlayMessage(Component.translatable("variantpicker.entity.nothing", entity.getType().getDescription()), false);
            return;
        }
        client.setScreen(new EntityLookScreen(entity, base, object, packs));
    }

    /** Vanilla-style targeting: the nearest non-player living entity along the camera ray. */
    private static @Nullable LivingEntity target(Minecraft client) {
        Entity camera = client.getCameraEntity();
        if (camera == null || client.level == null) return null;
        Vec3 eye = camera.getEyePosition(1.0f);
        Vec3 view = camera.getViewVector(1.0f);
        HitResult block = camera.pick(REACH, 1.0f, false);
        // A block hit shortens the search, so an entity behind a wall 10 blocks away is not
        // picked.
        double range = block.getType() == HitResult.Type.MISS ? REACH : block.getLocation().distanceTo(eye);
        Vec3 end = eye.add(view.scale(range));
        // The box spans the whole ray, grown by one block so that entity boxes beside the ray are
        // tested.
        AABB area = camera.getBoundingBox().expandTowards(view.scale(range)).inflate(1.0);
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(camera, eye, end, area,
                entity -> entity instanceof LivingEntity && !(entity instanceof Player) && !entity.isSpectator(), range * range);
        return hit != null && hit.getEntity() instanceof LivingEntity living ? living : null;
    }

    /** The entity's current texture, taken from a fresh render state. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static @Nullable Identifier baseTexture(Minecraft client, LivingEntity entity) {
        EntityRenderer<?, ?> renderer = client.getEntityRenderDispatcher().getRenderer(entity);
        // Without a living renderer there is no base, so open() finds no object and shows the
        // nothing message.
        if (!(renderer instanceof LivingEntityRenderer living)) return null;
        // Raw types let the renderer's generic render state be created for an entity of unknown
        // type.
        Object state = living.createRenderState(entity, 1.0f);
        return state instanceof LivingEntityRenderState s ? living.getTextureLocation(s) : null;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    protected void init() {
        left = (width - PANEL_W) / 2;
        top = (height - PANEL_H) / 2;
        int center = width / 2;
        int packY = top + 20 + PREVIEW_H + 6;
        int lookY = packY + 18;

        addRenderableWidget(new FlatButton(left + 8, packY, 16, 14, Component.literal("<"), false, () -> stepPack(-1)));
        addRenderableWidget(new FlatButton(left + PANEL_W - 24, packY, 16, 14, Component.literal(">"), false, () -> stepPack(1)));
        addRenderableWidget(new FlatButton(left + 8, lookY, 16, 14, Component.literal("<"), false, () -> stepLook(-1)));
        addRenderableWidget(new FlatButton(left + PANEL_W - 24, lookY, 16, 14, Component.literal(">"), false, () -> stepLook(1)));
        // Clearing choice before done() makes done() remove the saved pick for this entity.
        addRenderableWidget(new FlatButton(center - 84, top + PANEL_H - 24, 80, 16, Component.translatable("variantpicker.entity.normal"), false, () -> {
            choice = null;
            done();
        }));
        addRenderableWidget(new FlatButton(center + 4, top + PANEL_H - 24, 80, 16, Component.translatable("variantpicker.entity.done"), true, this::done));
        updatePreview();
    }

    private String pack() {
        // Without a pick, the default winner is shown. If that pack is not in packs, indexOf gives
        // -1 and Math.max selects the first pack.
        return choice != null ? choice.pack() : packs.get(Math.max(0, packs.indexOf(object.defaultWinner())));
    }

    /** With no pick yet, the first step selects the pack currently shown. */
    private void stepPack(int delta) {
        // With no pick, subtracting delta makes the step land on the pack already shown. For
        // example, shown index 2 with delta +1 gives index 1, and the next pack is packs[2].
        int index = choice == null ? packs.indexOf(pack()) - delta : packs.indexOf(choice.pack());
        // floorMod wraps around, so stepping -1 from index 0 selects the last pack.
        String next = packs.get(Math.floorMod(index + delta, packs.size()));
        List<Integer> looks = looks(next);
        // Look 1 is preferred. Otherwise the smallest look is used, because the list comes from a
        // sorted TreeSet.
        choice = new EntityLooks.Choice(next, looks.contains(1) ? 1 : looks.getFirst(), object.key());
        updatePreview();
    }

    private List<Integer> looks(String pack) {
        List<Integer> looks = new ArrayList<>(EntityLooks.looks(object, pack, base));
        if (looks.isEmpty()) looks.add(1); // a model-only pack has a single look
        return looks;
    }

    private void stepLook(int delta) {
        String pack = pack();
        List<Integer> looks = looks(pack);
        if (looks.size() < 2) return;
        // With no pick, > selects the first look (index -1 + 1 = 0) and < selects the last
        // (floorMod(0 - 1, 3) = 2 for three looks). A saved look that is absent from the list also
        // yields -1, so > then lands on the first look.
        int index = choice == null ? (delta > 0 ? -1 : 0) : looks.indexOf(choice.look());
        choice = new EntityLooks.Choice(pack, looks.get(Math.floorMod(index + delta, looks.size())), object.key());
        updatePreview();
    }

    private void updatePreview() {
        EntityLooks.preview(entity.getUUID(), choice);
    }

    private void done() {
        EntityLooks.set(entity.getUUID(), choice);
        // A changed model override needs an EMF reload to take effect — new override when
        // added/changed, removal when dropped; texture-only looks apply live.
        boolean model = EntityLooks.usesModel(choice, object) || EntityLooks.usesModel(original, object);
        if (model && !Objects.equals(choice, original) && Platform.isModLoaded("entity_model_features"))
            Applier.applyAndReload(TextureMixerConfig.get());
        // The pick is saved before onClose clears the preview, so the entity keeps the new look
        // without a flicker back.
        onClose();
    }

    @Override
    public void onClose() {
        EntityLooks.preview(null, null); // void the session preview — the entity reverts live
        super.onClose();
    }

    @Override
    public void removed() {
        // The preview is cleared on every exit path, also when removed without onClose.
        EntityLooks.preview(null, null);
        super.removed();
    }

    private String packTitle(String id) {
        var result = ScanManager.result();
        // Without a scan result, or for an unknown pack, the label falls back to the raw pack id.
        var pack = result == null ? null : result.conflicts().pack(id);
        return pack != null ? pack.title() : id;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        Theme.panel(graphics, left, top, PANEL_W, PANEL_H);
        int center = width / 2;
        Component name = entity.hasCustomName()
                ? Component.translatable("variantpicker.entity.title_named", title, entity.getCustomName()) : title;
        graphics.centeredText(font, name, center, top + 7, -1);

        int previewTop = top + 20;
        // Scale the preview so the entity's larger dimension fits the window.
        float size = Math.max(entity.getBbHeight(), entity.getBbWidth());
        // For example, a 1.8-tall entity gets (int) (64.48 / 1.8) = 35. The 0.3 floor caps tiny
        // entities at 214, and the minimum of 4 applies from a size of about 16 upward.
        int scale = Math.max(4, (int) (32.24f * 2 / Math.max(0.3f, size)));
        InventoryScreen.extractEntityInInventoryFollowsMouse(graphics, left + 8, previewTop,
                left + PANEL_W - 8, previewTop + PREVIEW_H, scale, 0.0625f, mouseX, mouseY, entity);

        int packY = previewTop + PREVIEW_H + 6;
        String pack = pack();
        Component packLabel = choice == null
                ? Component.translatable("variantpicker.entity.normal_label", packTitle(pack))
                : Component.literal(packTitle(pack));
        // Grey marks the normal look and yellow marks an explicit pick.
        centered(graphics, packLabel, packY + 3, choice == null ? 0xFFA8A8A8 : 0xFFFFFF55);
        List<Integer> looks = looks(pack);
        int lookY = packY + 18;
        if (looks.size() > 1) {
            Component lookLabel = choice == null ? Component.translatable("variantpicker.entity.looks", looks.size())
                    : Component.translatable("variantpicker.entity.look", looks.indexOf(choice.look()) + 1, looks.size());
            centered(graphics, lookLabel, lookY + 3, choice == null ? 0xFFA8A8A8 : 0xFFFFFF55);
        }
        // The look arrows are found by their y position and hidden for a single-look pack, which
        // matches the early return in stepLook.
        for (GuiEventListener child : children())
            if (child instanceof FlatButton button && button.top() == lookY)
                button.visible = looks.size() > 1;

        // Called last, so the buttons are extracted after the panel and labels.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    private void centered(GuiGraphicsExtractor graphics, Component text, int y, int color) {
        // Trimmed to 156 pixels so the text stays clear of the arrow buttons at both edges.
        String line = font.plainSubstrByWidth(text.getString(), PANEL_W - 64);
        graphics.text(font, line, width / 2 - font.width(line) / 2, y, color, true);
    }
}
