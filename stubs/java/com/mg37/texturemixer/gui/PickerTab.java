// Stand-in for Texture Mixer's picker tab: one list of objects on the screen, each with its pack pick,
// sub-picks (splits), looks, details and preview. Split 0 is served by the one-argument forms.
package com.mg37.texturemixer.gui;

import com.mg37.texturemixer.scan.ScanManager;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public interface PickerTab {
    record Group(String id) {
    }

    /** Keys of the split's toggle, its two halves, their labels, and where it divides the preview. */
    record SplitTexts(String toggle, String left, String right, String leftLabel, String rightLabel, float divide) {
    }

    record Box(int x, int y, int width, int height) {
    }

    Component title();
    void refresh(ScanManager.@Nullable ScanSnapshot snapshot);
    ItemStack icon(String key);
    Group group(String key);
    List<String> keys();
    boolean matches(String key, String query);
    boolean hasConflictFilter();
    boolean isConflict(String key);
    String label(String key);
    String status(String key);
    int statusColor(String key);
    boolean hasPick(String key);
    boolean modified(String key);
    int optionCount(String key);
    int chosenIndex(String key);
    int defaultIndex(String key);
    Component selectorLabel(String key);
    boolean locked(String key);
    void choose(String key, int index);
    void reset(String key);
    boolean supportsSplit(String key);
    boolean isSplit(String key);
    void setSplit(String key, boolean split);
    int splitChosenIndex(String key);
    void splitChoose(String key, int index);
    @Nullable String splitPack(String key);
    Component splitLabel(String key);
    SplitTexts splitTexts(String key);
    void renderSplitPreview(GuiGraphicsExtractor graphics, String key, Box box, int mouseX, int mouseY);
    Component resetLabel();
    String packTitle(String packId);
    @Nullable String optionPack(String key, int index);
    @Nullable String shownPack(String key);
    int lookCount(String key);
    int lookChosen(String key);
    int lookShown(String key);
    Component lookLabel(String key);
    void lookChoose(String key, int index);
    int lookNumber(String key, int index);
    List<Component> details(String key);
    void renderPreview(GuiGraphicsExtractor graphics, String key, Box box, int mouseX, int mouseY);
    boolean draggable();
    void drag(double dx, double dy);
    boolean previewClick(double x, double y);
    Component emptyMessage(boolean filtered);
    @Nullable Component warning();
    void close();

    default boolean supportsSplit(String key, int which) {
        return which == 0 && supportsSplit(key);
    }

    default boolean isSplit(String key, int which) {
        return which == 0 && isSplit(key);
    }

    default void setSplit(String key, int which, boolean split) {
        if (which == 0) setSplit(key, split);
    }

    default int splitOptionCount(String key, int which) {
        return which == 0 ? optionCount(key) : 0;
    }

    default int splitChosenIndex(String key, int which) {
        return which == 0 ? splitChosenIndex(key) : -1;
    }

    default void splitChoose(String key, int which, int index) {
        if (which == 0) splitChoose(key, index);
    }

    default @Nullable String splitPack(String key, int which) {
        return which == 0 ? splitPack(key) : null;
    }

    default Component splitLabel(String key, int which) {
        return which == 0 ? splitLabel(key) : Component.empty();
    }

    default SplitTexts splitTexts(String key, int which) {
        return splitTexts(key);
    }
}
