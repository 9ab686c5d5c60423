// Stand-in for Texture Mixer's screen: the Mobs tab (an add-on's replacement where one is registered),
// the visible item objects, and done, which stores the picks and applies them.
package com.mg37.texturemixer.gui;

import com.mg37.texturemixer.Applier;
import com.mg37.texturemixer.api.TextureMixerApi;
import com.mg37.texturemixer.config.TextureMixerConfig;
import com.mg37.texturemixer.conflict.Category;
import com.mg37.texturemixer.conflict.ConflictScanner;
import com.mg37.texturemixer.scan.ScanManager;

import java.util.List;
import java.util.function.Function;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

public final class TextureMixerScreen extends Screen {
    private final @Nullable Screen parent;
    private @Nullable PendingChanges pending;
    private @Nullable PickerTab mobs;

    public TextureMixerScreen(@Nullable Screen parent) {
        super(Component.translatable("texturemixer.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        ScanManager.ScanSnapshot snapshot = ScanManager.result() != null ? ScanManager.result() : ScanManager.scan();
        pending = new PendingChanges(TextureMixerConfig.get());
        Function<PendingChanges, PickerTab> factory = TextureMixerApi.TABS.get(Category.MOBS);
        mobs = factory == null ? null : factory.apply(pending);
        if (mobs != null) mobs.refresh(snapshot);
    }

    public @Nullable PickerTab mobsTab() {
        return mobs;
    }

    /** The item objects less those an add-on hides. */
    public List<ConflictScanner.ConflictObject> items() {
        ConflictScanner.ConflictScanResult scan = ScanManager.result().conflicts();
        return scan.objects(Category.ITEMS).stream()
                .filter(object -> TextureMixerApi.HIDDEN.stream().noneMatch(hidden -> hidden.test(scan, object))).toList();
    }

    /** Stores the picks, applies them, and closes. */
    public void done() {
        pending.store();
        TextureMixerConfig.get().save();
        Applier.applyAndReload(TextureMixerConfig.get());
        onClose();
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }

    @Override
    public void removed() {
        if (mobs != null) mobs.close();
    }
}
