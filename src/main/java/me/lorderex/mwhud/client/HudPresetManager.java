/*
 * Switches the HUD between three built-in layouts and any number of user-saved custom presets,
 * sharing one active index in which custom presets follow the built-ins. Applying a preset writes
 * positions, anchors, shapes and colors into the config, then reloadLive copies the config into
 * the client's live fields. Zeroing HudPositionManager's cached window size then makes the next
 * sync recompute every box position. Saving works in reverse: it forces a sync and stores each
 * box's anchor-relative position as a fraction of the screen size.
 */
package me.lorderex.mwhud.client;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

/**
 * Manages HUD presets (built-in and custom).
 */
@Environment(EnvType.CLIENT)
public class HudPresetManager {
    
    private static final String SERVERTITLE_KEY = "servertitle";
    
    // ----- Preset Query -----
    
    public static String getCurrentPresetName() {
        // Indexes below the built-in count name a built-in preset; higher indexes are offset into
        // the custom list, and an index past its end falls back to the first built-in name.
        int idx = MWHudConfig.getActivePresetIndex();
        if (idx < MWHudClient.BUILT_IN_PRESET_NAMES.length) return MWHudClient.BUILT_IN_PRESET_NAMES[idx];
        int ci = idx - MWHudClient.BUILT_IN_PRESET_NAMES.length;
        List<PresetData> custom = MWHudConfig.getCustomPresets();
        return (ci < custom.size()) ? custom.get(ci).name : MWHudClient.BUILT_IN_PRESET_NAMES[0];
    }
    
    // ----- Apply Presets -----
    
    public static void cycleNextPreset(class_310 c) {
        int total = MWHudClient.BUILT_IN_PRESET_NAMES.length + MWHudConfig.getCustomPresets().size();
        // Wraps around all presets: with 3 built-ins and 2 custom presets, total is 5, so index 4
        // advances to 0.
        int next = (MWHudConfig.getActivePresetIndex() + 1) % total;
        MWHudConfig.setActivePresetIndex(next);
        applyPresetByIndex(c, next);
    }
    
    public static void applyPresetByIndex(class_310 c, int idx) {
        // Without a window nothing is applied, yet cycleNextPreset has already stored the new
        // index.
        if (c == null || c.method_22683() == null) return;
        
        if (idx == 0) {
            // MUGIWARA Default
            MWHudConfig.applyPositionPreset(
                MWHudConfig.getMugiwaraDefaultsX(),
                MWHudConfig.getMugiwaraDefaultsY());
            MWHudConfig.setAnchorMode("money","CENTER");
            MWHudConfig.setAnchorMode("mobcoins","CENTER");
            MWHudConfig.setAnchorMode("fly","RIGHT");
            MWHudConfig.setAnchorMode("blocks","RIGHT");
            MWHudConfig.setAnchorMode("envoy","RIGHT");
            MWHudConfig.setAnchorMode("key4all","RIGHT");
            MWHudConfig.setAnchorMode("partykey","RIGHT");
            MWHudConfig.setAnchorMode("pvp","LEFT");
            MWHudConfig.setAnchorMode("ping","LEFT");
            MWHudConfig.setAnchorMode("online","LEFT");
            applyShape("money",11);
            applyShape("mobcoins",10);
            applyShape("blocks",10);
            applyShape("pvp",2);
            applyShape("fly",3);
            applyShape("ping",3);
            applyShape("online",3);
            applyShape("envoy",3);
            applyShape("key4all",3);
            applyShape("partykey",3);
            
            // Set the boxes (except pvp) to use server color
            MWHudConfig.setUseServerColor("money", true);
            MWHudConfig.setUseServerColor("mobcoins", true);
            MWHudConfig.setUseServerColor("blocks", true);
            MWHudConfig.setUseServerColor("fly", true);
            MWHudConfig.setUseServerColor("envoy", true);
            MWHudConfig.setUseServerColor("key4all", true);
            MWHudConfig.setUseServerColor("partykey", true);
            MWHudConfig.setUseServerColor("ping", true);
            MWHudConfig.setUseServerColor("online", true);
            
            // Set LABEL colors to match the box colors
            MWHudConfig.setLabelColor("money", MWHudConfig.getBoxColor("money", "Green"));
            MWHudConfig.setLabelColor("mobcoins", MWHudConfig.getBoxColor("mobcoins", "Gold"));
            MWHudConfig.setLabelColor("blocks", MWHudConfig.getBoxColor("blocks", "Yellow"));
            
        } else if (idx == 1) {
            // Top Left
            MWHudConfig.applyPositionPreset(
                MWHudConfig.getTopLeftDefaultsX(),
                MWHudConfig.getTopLeftDefaultsY());
            // The Top Left preset anchors every key, including the server title, to LEFT.
            for (String k : MWHudClient.ALL_KEYS)
                MWHudConfig.setAnchorMode(k, "LEFT");
            
        } else if (idx == 2) {
            // Top Right
            MWHudConfig.applyPositionPreset(
                MWHudConfig.getTopRightDefaultsX(),
                MWHudConfig.getTopRightDefaultsY());
            for (int i = 0; i < MWHudClient.ALL_KEYS.length - 1; i++) {
                if (!MWHudClient.ALL_KEYS[i].equals(SERVERTITLE_KEY)) {
                    MWHudConfig.setAnchorMode(MWHudClient.ALL_KEYS[i], "RIGHT");
                }
            }
            
        } else {
            // Custom presets
            int ci = idx - MWHudClient.BUILT_IN_PRESET_NAMES.length;
            List<PresetData> custom = MWHudConfig.getCustomPresets();
            // An index past the custom list applies nothing, but the live reload and cache reset
            // below still run.
            if (ci < custom.size()) MWHudConfig.applyCustomPreset(custom.get(ci));
        }
        
        reloadLive();
        // Zeroing the cached size forces the next syncWindow to recompute every position from the
        // newly applied config.
        HudPositionManager.lastSW = 0;
        HudPositionManager.lastSH = 0;
    }
    
    /**
     * Updates both the client's live shape and the saved shape so they stay in step without a
     * reload.
     */
    private static void applyShape(String key, int shape) {
        MWHudClient.setShape(key, shape);
        MWHudConfig.setBoxShape(key, shape);
    }
    
    // ----- Load Custom Preset -----
    
    public static void loadCustomPreset(class_310 c, int index) {
        List<PresetData> custom = MWHudConfig.getCustomPresets();
        // Out-of-range indexes are ignored without changing the active index; a valid one is
        // stored after the built-in count so getCurrentPresetName maps it back.
        if (index >= 0 && index < custom.size()) {
            MWHudConfig.applyCustomPreset(custom.get(index));
            MWHudConfig.setActivePresetIndex(MWHudClient.BUILT_IN_PRESET_NAMES.length + index);
            reloadLive();
            HudPositionManager.lastSW = 0;
            HudPositionManager.lastSH = 0;
        }
    }
    
    // ----- Reload Config -----
    
    public static void reloadLive() {
        // Value colors from the saved box colors
        MWHudClient.moneyVC = MWHudConfig.getBoxColor("money", "Green");
        MWHudClient.mobcoinsVC = MWHudConfig.getBoxColor("mobcoins", "Gold");
        MWHudClient.flyVC = MWHudConfig.getBoxColor("fly", "Cyan");
        MWHudClient.blocksVC = MWHudConfig.getBoxColor("blocks", "Yellow");
        MWHudClient.envoyVC = MWHudConfig.getBoxColor("envoy", "Orange");
        MWHudClient.key4allVC = MWHudConfig.getBoxColor("key4all", "Purple");
        MWHudClient.partykeyVC = MWHudConfig.getBoxColor("partykey", "Pink");
        MWHudClient.pingVC = MWHudConfig.getBoxColor("ping", "Yellow");
        MWHudClient.onlineVC = MWHudConfig.getBoxColor("online", "Yellow");
        
        // LABEL colors: use value color if server color is applied, otherwise use saved label color
        MWHudClient.moneyLC = MWHudConfig.isUsingServerColor("money") ? MWHudClient.moneyVC : MWHudConfig.getLabelColor("money", "Grey");
        MWHudClient.mobcoinsLC = MWHudConfig.isUsingServerColor("mobcoins") ? MWHudClient.mobcoinsVC : MWHudConfig.getLabelColor("mobcoins", "Grey");
        MWHudClient.flyLC = MWHudConfig.isUsingServerColor("fly") ? MWHudClient.flyVC : MWHudConfig.getLabelColor("fly", "Grey");
        MWHudClient.blocksLC = MWHudConfig.isUsingServerColor("blocks") ? MWHudClient.blocksVC : MWHudConfig.getLabelColor("blocks", "Grey");
        MWHudClient.envoyLC = MWHudConfig.isUsingServerColor("envoy") ? MWHudClient.envoyVC : MWHudConfig.getLabelColor("envoy", "Grey");
        MWHudClient.key4allLC = MWHudConfig.isUsingServerColor("key4all") ? MWHudClient.key4allVC : MWHudConfig.getLabelColor("key4all", "Grey");
        MWHudClient.partykeyLC = MWHudConfig.isUsingServerColor("partykey") ? MWHudClient.partykeyVC : MWHudConfig.getLabelColor("partykey", "Grey");
        MWHudClient.pingLC = MWHudConfig.isUsingServerColor("ping") ? MWHudClient.pingVC : MWHudConfig.getLabelColor("ping", "Grey");
        MWHudClient.onlineLC = MWHudConfig.isUsingServerColor("online") ? MWHudClient.onlineVC : MWHudConfig.getLabelColor("online", "Grey");
        
        MWHudClient.moneyShape = MWHudConfig.getBoxShape("money");
        MWHudClient.mobcoinsShape = MWHudConfig.getBoxShape("mobcoins");
        MWHudClient.flyShape = MWHudConfig.getBoxShape("fly");
        MWHudClient.blocksShape = MWHudConfig.getBoxShape("blocks");
        MWHudClient.pvpShape = MWHudConfig.getBoxShape("pvp");
        MWHudClient.envoyShape = MWHudConfig.getBoxShape("envoy");
        MWHudClient.key4allShape = MWHudConfig.getBoxShape("key4all");
        MWHudClient.partykeyShape = MWHudConfig.getBoxShape("partykey");
        MWHudClient.pingShape = MWHudConfig.getBoxShape("ping");
        MWHudClient.onlineShape = MWHudConfig.getBoxShape("online");
        MWHudClient.servertitleShape = MWHudConfig.getBoxShape("servertitle");
        // Refreshes the live hidden flag for every key from the config.
        for (String k : MWHudClient.ALL_KEYS)
            MWHudClient.hiddenBoxes.put(k, MWHudConfig.isBoxHidden(k));
    }
    
    // ----- Save Current as Preset -----
    
    public static void saveCurrentAsPreset(String name) {
        class_310 c = class_310.method_1551();
        if (c == null || c.method_22683() == null) return;
        
        // Force refresh all parameters before saving
        HudPositionManager.lastSW = 0;
        HudPositionManager.lastSH = 0;
        HudPositionManager.syncWindow(c);
        
        int sw = HudPositionManager.getRawW(c);
        int sh = HudPositionManager.getRawH(c);
        
        if (sw == 0 || sh == 0) return;
        
        // One slot per key, filled in ALL_KEYS order.
        double[] fx = new double[11];
        double[] fy = new double[11];
        
        for (int i = 0; i < MWHudClient.ALL_KEYS.length; i++) {
            String key = MWHudClient.ALL_KEYS[i];
            int x = HudPositionManager.getHudX(key);
            int y = HudPositionManager.getHudY(key);
            int w = (int)(HudPositionManager.boxW(c, key) * HudPositionManager.hudScaleFactor);
            
            // Each position is stored as a fraction of the screen in the same anchor-relative form
            // savePos uses, e.g. a LEFT box at x 96 on a 1920 px screen saves 0.05, so presets
            // carry across resolutions.
            if (MWHudConfig.isAnchorCenter(key)) {
                int cx = x + HudPositionManager.boxW(c, key) / 2;
                int cy = y + (int)(HudPositionManager.boxH(c) * HudPositionManager.hudScaleFactor) / 2;
                fx[i] = Math.max(0.0, (double) cx / sw);
                fy[i] = Math.max(0.0, (double) cy / sh);
            } else if (MWHudConfig.isAnchorRight(key)) {
                fx[i] = (double) Math.max(0, sw - (x + w)) / sw;
                fy[i] = (double) y / sh;
            } else {
                fx[i] = (double) x / sw;
                fy[i] = (double) y / sh;
            }
        }
        // Colors, label colors, shapes, hidden flags and server-color flags are saved from the
        // config's current values together with the fractions.
        MWHudConfig.saveCurrentAsPreset(name, fx, fy,
            MWHudConfig.getCurrentColors(),
            MWHudConfig.getCurrentLabelColors(),
            MWHudConfig.getCurrentShapes(),
            MWHudConfig.getCurrentHidden(),
            MWHudConfig.getCurrentServerColor());
    }
}
