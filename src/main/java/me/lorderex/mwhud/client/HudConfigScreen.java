/*
 * Presents the HUD settings screen as two panels sharing one screen instance. The main panel
 * toggles MWHudClient modes and cycles scale and preset; the save panel names, lists, loads and
 * deletes custom presets. showSavePanel picks which panel method_25426 and rebuildButtons build,
 * and each button whose label depends on state calls rebuildButtons so the label is rebuilt from
 * fresh values. presetListScroll persists across rebuilds as the first index of the visible preset
 * rows. Closing passes the client to MWHudClient.exitAllModes before the superclass close runs.
 */
package me.lorderex.mwhud.client;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class HudConfigScreen extends class_437 {

    private static final int BTN_W      = 220;
    private static final int BTN_H      = 20;
    /**
     * Vertical gap between main-panel buttons: 7 buttons of 20 with 6 gaps of 3 make a 158-pixel
     * column.
     */
    private static final int BTN_GAP    = 3;

    /**
     * Starts false for each new screen instance, so the screen opens on the main panel.
     */
    private boolean showSavePanel = false;
    private class_342 presetNameField;

    public HudConfigScreen() {
        super(class_2561.method_43470("HUD Configuration"));
    }

    @Override
    public boolean method_25421() { return false; }

    @Override
    public boolean method_25422() { return true; }

    @Override
    public void method_25419() {
        // The Close button also ends up here, so every close path runs exitAllModes first.
        MWHudClient.exitAllModes(this.field_22787);
        super.method_25419();
    }

    @Override
    protected void method_25426() {
        this.method_37067();
        if (showSavePanel) {
            initSavePanel();
        } else {
            initMainPanel();
        }
    }

    // ── Main config panel ──────────────────────────────────────────────
    private void initMainPanel() {
        int centerX = this.field_22789 / 2;
        // 7 buttons + gaps
        int totalH  = 7 * BTN_H + 6 * BTN_GAP;
        // Centers the 158-pixel column, then lifts it 14; on height 240, y starts at 120 − 79 − 14
        // = 27.
        int y       = this.field_22790 / 2 - totalH / 2 - 14;
        int x       = centerX - BTN_W / 2;

        // 1. Drag mode (lets players reposition HUDs in-game)
        this.method_37063(class_4185.method_46430(
                class_2561.method_43470(MWHudClient.isInDragMode()
                        ? "§a✔ §rDrag Mode  §7[L=one  Shift+L=group]"
                        : "Drag Mode  §7[L=one  Shift+L=group]"),
                btn -> { MWHudClient.toggleDragMode(this.field_22787); rebuildButtons(); }
        ).method_46434(x, y, BTN_W, BTN_H).method_46431());
        // Each toggle label reads the mode state when it is built, which is why the handler
        // rebuilds to refresh the check mark.
        y += BTN_H + BTN_GAP;

        // 2. Edit color
        this.method_37063(class_4185.method_46430(
                class_2561.method_43470(MWHudClient.isInEditMode()
                        ? "§a✔ §rEdit Color / Shape" : "Edit Color / Shape"),
                btn -> { MWHudClient.toggleEditMode(this.field_22787); rebuildButtons(); }
        ).method_46434(x, y, BTN_W, BTN_H).method_46431());
        y += BTN_H + BTN_GAP;

        // 3. Hide individual boxes
        this.method_37063(class_4185.method_46430(
                class_2561.method_43470(MWHudClient.isInHideMode()
                        ? "§a✔ §rHide Individual Boxes" : "Hide Individual Boxes"),
                btn -> { MWHudClient.toggleHideMode(this.field_22787); rebuildButtons(); }
        ).method_46434(x, y, BTN_W, BTN_H).method_46431());
        y += BTN_H + BTN_GAP;

        // 4. Reset all colors to server-synced
        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("Reset All to Server Colors"),
                btn -> MWHudClient.resetAllServerColors()
        ).method_46434(x, y, BTN_W, BTN_H).method_46431());
        // The reset button above skips rebuilding, since its label never changes.
        y += BTN_H + BTN_GAP;

        // 5. Scale cycle
        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("HUD Scale: " + MWHudClient.getHudScaleName() + "  §7[click to cycle]"),
                btn -> { MWHudClient.cycleHudScale(); rebuildButtons(); }
        ).method_46434(x, y, BTN_W, BTN_H).method_46431());
        y += BTN_H + BTN_GAP;

        // 6. Preset cycle
        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("Preset: " + HudPresetManager.getCurrentPresetName()
                        + "  §7[click to cycle]"),
                btn -> {
                    // Passes field_22787 to the preset manager, then rebuilds so the label shows
                    // the new preset name.
                    HudPresetManager.cycleNextPreset(this.field_22787);
                    rebuildButtons();
                }
        ).method_46434(x, y, BTN_W, BTN_H).method_46431());
        y += BTN_H + BTN_GAP;

        // 7. Save current as preset
        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("Save Current as Preset…"),
                btn -> { showSavePanel = true; rebuildButtons(); }
        ).method_46434(x, y, BTN_W, BTN_H).method_46431());
        // With the extra 6 below, Close sits apart from the seven-button column.
        y += BTN_H + BTN_GAP;

        // separator gap before close
        y += 6;

        // 8. Close button
        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("Close"),
                btn -> this.method_25419()
        ).method_46434(x, y, BTN_W, BTN_H).method_46431());
    }

    // ── Save / manage presets panel ────────────────────────────────────
    private int presetListScroll = 0;
    /**
     * Preset rows are 24 apart and at most five show at once, the same as the password list on
     * AuthScreen.
     */
    private static final int PRESET_ROW_H   = 24;
    private static final int PRESET_LIST_VISIBLE = 5;

    private void initSavePanel() {
        int centerX = this.field_22789 / 2;
        int panelW  = 320;
        int leftX   = centerX - panelW / 2;
        // Same geometry as AuthScreen: a panel 320 wide whose top is 120 above center.
        int y       = this.field_22790 / 2 - 120;

        // name text field + Save button
        presetNameField = new class_342(this.field_22793, leftX, y, panelW - 80, BTN_H, class_2561.method_43470("Preset name"));
        presetNameField.method_1880(32);
        presetNameField.method_47404(class_2561.method_43470("Preset name (optional)"));
        this.method_37063(presetNameField);

        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("Save"),
                btn -> {
                    String name = presetNameField.method_1882().trim();
                    // A blank name gets a numbered default from the current preset count; with 2
                    // presets saved, the new one is named "My-Preset 3".
                    if (name.isEmpty()) name = "My-Preset " + (MWHudConfig.getCustomPresets().size() + 1);
                    HudPresetManager.saveCurrentAsPreset(name);
                    // Scroll returns to the top after saving, so the rebuilt list starts at its
                    // first row.
                    presetListScroll = 0;
                    rebuildButtons();
                }
        ).method_46434(leftX + panelW - 76, y, 76, BTN_H).method_46431());
        y += BTN_H + 9;

        // preset list with load + delete buttons + scroll
        List<PresetData> presets = MWHudConfig.getCustomPresets();
        int end = Math.min(presetListScroll + PRESET_LIST_VISIBLE, presets.size());
        for (int i = presetListScroll; i < end; i++) {
            // Copied to a final local so each lambda keeps its own row index, which is the list
            // position at build time.
            final int idx = i;
            this.method_37063(class_4185.method_46430(
                    class_2561.method_43470(presets.get(i).name),
                    btn -> { HudPresetManager.loadCustomPreset(this.field_22787, idx); rebuildButtons(); }
            ).method_46434(leftX, y, panelW - 30, BTN_H).method_46431());
            this.method_37063(class_4185.method_46430(
                    class_2561.method_43470("§c✕"),
                    btn -> {
                        MWHudConfig.deleteCustomPreset(idx);
                        // The offset backs up one row when it now points at or past the list end:
                        // at offset 5 with 6 presets, one delete leaves 5, so the offset becomes 4
                        // and one row stays visible.
                        if (presetListScroll > 0 && presetListScroll >= MWHudConfig.getCustomPresets().size())
                            presetListScroll--;
                        rebuildButtons();
                    }
            ).method_46434(leftX + panelW - 26, y, 26, BTN_H).method_46431());
            y += PRESET_ROW_H;
        }
        // scroll arrows
        if (presetListScroll > 0) {
            // The arrows sit below the last shown row; ▲ appears whenever the list is scrolled
            // away from the top.
            this.method_37063(class_4185.method_46430(class_2561.method_43470("▲"), btn -> { presetListScroll--; rebuildButtons(); })
                    .method_46434(leftX + panelW - 26, y, 26, BTN_H).method_46431());
        }
        // With 7 presets at offset 0, end is 5, so ▼ appears.
        if (end < presets.size()) {
            this.method_37063(class_4185.method_46430(class_2561.method_43470("▼"), btn -> { presetListScroll++; rebuildButtons(); })
                    .method_46434(leftX + panelW - 26, y + BTN_H + 2, 26, BTN_H).method_46431());
        }

        // Back is fixed 100 below center; it only flips showSavePanel and rebuilds.
        y = this.field_22790 / 2 + 100;

        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("← Back"),
                btn -> { showSavePanel = false; rebuildButtons(); }
        ).method_46434(centerX - BTN_W / 2, y, BTN_W, BTN_H).method_46431());
    }

    // ── Rendering ──────────────────────────────────────────────────────
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0x99000000);

        if (showSavePanel) {
            // title above the save panel area
            int centerX = this.field_22789 / 2;
            context.method_27534(this.field_22793,
                    class_2561.method_43470("§eSave / Manage Presets"),
                    centerX, this.field_22790 / 2 - 136, 0xFFFFFFFF);
            // panel background
            int panelW = 320;
            int bgX   = centerX - panelW / 2;
            int bgY   = this.field_22790 / 2 - 128;
            // Same panel rectangle as AuthScreen: from 128 above to 90 below center, 4 pixels
            // wider on each side.
            context.method_25294(bgX - 4, bgY, bgX + panelW + 4, this.field_22790 / 2 + 90, 0x55000000);
            if (MWHudConfig.getCustomPresets().isEmpty()) {
                context.method_27534(this.field_22793,
                        class_2561.method_43470("§7No saved presets yet"),
                        centerX, this.field_22790 / 2 - 60, 0xFFFFFFFF);
            }
        } else {
            // The main title sits 114 above center and the column starts 93 above (79 + 14),
            // leaving a 21-pixel gap.
            int centerY = this.field_22790 / 2 - 80 - 34;
            context.method_27534(this.field_22793,
                    class_2561.method_43470("§eHUD Configuration"),
                    this.field_22789 / 2, centerY, 0xFFFFFFFF);
        }

        super.method_25394(context, mouseX, mouseY, delta);
    }

    /**
     * Mirrors method_25426 so button handlers can switch or refresh panels without reopening the
     * screen.
     */
    private void rebuildButtons() {
        this.method_37067();
        if (showSavePanel) {
            initSavePanel();
        } else {
            initMainPanel();
        }
    }

    /**
     * The backdrop for both panels comes from the full-screen fill at the start of method_25394.
     */
    public void renderBackground(class_332 context) {
        // handled in render()
    }
}
