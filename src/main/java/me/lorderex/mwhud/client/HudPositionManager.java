/*
 * Turns saved HUD box settings into absolute screen pixel positions for eleven boxes keyed by
 * name, and turns dragged positions back into saved values. syncWindow is the entry point: it
 * refreshes the scale factor when the window size changes, re-measures every box width, and
 * recomputes all positions only if the size or any width differed from the last call. calcX and
 * calcY apply each box's anchor mode, and savePos reverses that mapping. Resetting lastSW and
 * lastSH to 0 from outside forces the next syncWindow to recompute everything.
 */
package me.lorderex.mwhud.client;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

/**
 * Manages HUD box positions, calculations, and sync with window.
 */
@Environment(EnvType.CLIENT)
public class HudPositionManager {
    
    // Constants
    public static final int SNAP_THRESHOLD = 8;
    /**
     * Padding in pixels added on each side of box text; boxW and boxH add it twice per text piece.
     */
    public static final int BOX_PADDING = 5;
    
    // Scale factor
    public static float hudScaleFactor = 1.0f;
    
    // Window cache
    public static int lastSW = 0, lastSH = 0;
    /**
     * Unscaled width of each key as measured on the previous sync; a missing entry counts as a
     * change, so the first sync always recomputes.
     */
    public static final Map<String, Integer> lastBoxWidths = new HashMap<>();
    
    // Computed positions (absolute screen pixels)
    public static int hudX1, hudY1, hudX2, hudY2, hudX3, hudY3;
    public static int hudX4, hudY4, hudX5, hudY5, hudX6, hudY6;
    public static int hudX7, hudY7, hudX8, hudY8, hudX9, hudY9;
    public static int hudX10, hudY10, hudX11, hudY11;
    
    // Reference to ALL_KEYS from MWHudClient
    public static final String[] ALL_KEYS = MWHudClient.ALL_KEYS;
    
    private static final String SERVERTITLE_KEY = "servertitle";
    
    // ----- Dimension Helpers -----
    
    public static int getRawW(class_310 c) {
        // Returns the raw width value that the rest of the class uses as the screen width sw.
        return c.method_22683().method_4480();
    }
    
    public static int getRawH(class_310 c) {
        return c.method_22683().method_4507();
    }
    
    // ----- Window Sync -----
    
    public static void syncWindow(class_310 c) {
        if (c == null || c.method_22683() == null) {
            return;
        }
        
        int sw = getRawW(c);
        int sh = getRawH(c);
        
        // Early exit if window dimensions not available yet
        if (sw == 0 || sh == 0) {
            return;
        }
        
        boolean windowChanged = (sw != lastSW || sh != lastSH);
        
        if (windowChanged) {
            updateScaleFactor();
        }
        
        // Check if any box width changed
        boolean boxWidthChanged = false;
        // Widths are measured on every call, even when the window is unchanged, because text such
        // as money or ping can grow and shift right- and center-anchored boxes.
        for (String key : ALL_KEYS) {
            int currentWidth = boxW(c, key);
            Integer lastWidth = lastBoxWidths.get(key);
            if (lastWidth == null || lastWidth != currentWidth) {
                lastBoxWidths.put(key, currentWidth);
                boxWidthChanged = true;
            }
        }
        
        if (!windowChanged && !boxWidthChanged) {
            return;
        }
        
        // Calculate Y positions first
        hudY1 = calcY(c, "money", MWHudConfig.getHudY1(sh), sh);
        hudY2 = calcY(c, "mobcoins", MWHudConfig.getHudY2(sh), sh);
        hudY3 = calcY(c, "fly", MWHudConfig.getHudY3(sh), sh);
        hudY4 = calcY(c, "blocks", MWHudConfig.getHudY4(sh), sh);
        hudY5 = calcY(c, "pvp", MWHudConfig.getHudY5(sh), sh);
        hudY6 = calcY(c, "envoy", MWHudConfig.getHudY6(sh), sh);
        hudY7 = calcY(c, "key4all", MWHudConfig.getHudY7(sh), sh);
        hudY8 = calcY(c, "partykey", MWHudConfig.getHudY8(sh), sh);
        hudY9 = calcY(c, "ping", MWHudConfig.getHudY9(sh), sh);
        hudY10 = calcY(c, "online", MWHudConfig.getHudY10(sh), sh);
        hudY11 = calcY(c, SERVERTITLE_KEY, MWHudConfig.getHudY11(sh), sh);
        
        // Then calculate X positions
        hudX1 = calcX(c, "money", MWHudConfig.getHudX1(sw), sw);
        hudX2 = calcX(c, "mobcoins", MWHudConfig.getHudX2(sw), sw);
        hudX3 = calcX(c, "fly", MWHudConfig.getHudX3(sw), sw);
        hudX4 = calcX(c, "blocks", MWHudConfig.getHudX4(sw), sw);
        hudX5 = calcX(c, "pvp", MWHudConfig.getHudX5(sw), sw);
        hudX6 = calcX(c, "envoy", MWHudConfig.getHudX6(sw), sw);
        hudX7 = calcX(c, "key4all", MWHudConfig.getHudX7(sw), sw);
        hudX8 = calcX(c, "partykey", MWHudConfig.getHudX8(sw), sw);
        hudX9 = calcX(c, "ping", MWHudConfig.getHudX9(sw), sw);
        hudX10 = calcX(c, "online", MWHudConfig.getHudX10(sw), sw);
        hudX11 = calcX(c, SERVERTITLE_KEY, MWHudConfig.getHudX11(sw), sw);
        
        // Stored only after a full recompute; a reset to 0 by the preset code makes the next call
        // see windowChanged as true.
        lastSW = sw;
        lastSH = sh;
    }
    
    // ----- Position Calculation -----
    
    public static int calcX(class_310 c, String key, int savedX, int sw) {
        // The server title keeps its saved coordinate as-is, with no anchoring or clamping.
        if (key.equals(SERVERTITLE_KEY)) {
            return savedX;
        }
        
        int scaledW = (int)(boxW(c, key) * hudScaleFactor);
        
        if (MWHudConfig.isAnchorCenter(key)) {
            return clamp(savedX - boxW(c, key) / 2, 0, sw - scaledW);
        } else if (MWHudConfig.isAnchorRight(key)) {
            // Right anchoring treats savedX as the gap from the right edge: sw 1920, scaled width
            // 100, savedX 10 gives 1920 - 100 - 10 = 1810, floored at 0.
            return Math.max(0, sw - scaledW - savedX);
        } else {
            return Math.max(0, savedX);
        }
    }
    
    public static int calcY(class_310 c, String key, int savedY, int sh) {
        if (key.equals(SERVERTITLE_KEY)) {
            return savedY;
        }
        
        int scaledH = (int)(boxH(c) * hudScaleFactor);
        
        if (MWHudConfig.isAnchorCenter(key)) {
            // Center anchoring treats savedY as the box's vertical middle and clamps so the scaled
            // box stays within 0..sh - scaledH.
            return clamp(savedY - scaledH / 2, 0, sh - scaledH);
        } else {
            return Math.max(0, savedY);
        }
    }
    
    // ----- Scale Factor -----
    
    public static void updateScaleFactor() {
        // Reads the window itself rather than taking parameters, so it can be called outside
        // syncWindow.
        class_310 c = class_310.method_1551();
        if (c == null || c.method_22683() == null) {
            hudScaleFactor = 1.0f;
            return;
        }
        
        int sw = getRawW(c);
        int sh = getRawH(c);
        
        if (sw == 0 || sh == 0) {
            hudScaleFactor = 1.0f;
            return;
        }
        
        // Scale relative to a 720x720 reference area
        float normalizedHeight = (float) Math.sqrt(sw * sh / 518400.0f);
        
        int scaleLevel = MWHudConfig.getHudScale();
        // An out-of-range saved scale level falls back to index 2 of the multiplier table.
        if (scaleLevel < 0 || scaleLevel >= MWHudClient.HUD_SCALE_MULTIPLIERS.length) {
            scaleLevel = 2;
        }
        
        hudScaleFactor = normalizedHeight * MWHudClient.HUD_SCALE_MULTIPLIERS[scaleLevel];
    }
    
    // ----- Position Save -----
    
    public static void savePos(String key, int sw, int sh) {
        // Reads the box's current absolute position, which the dragging code is expected to have
        // set through setPos.
        int currentX = getHudX(key);
        int currentY = getHudY(key);
        int scaledW = (int)(boxW(class_310.method_1551(), key) * hudScaleFactor);
        
        // Determine anchor mode based on proximity to screen edges
        if (currentX <= SNAP_THRESHOLD) {
            MWHudConfig.setAnchorMode(key, "LEFT");
        } else if (currentX + scaledW >= sw - SNAP_THRESHOLD) {
            MWHudConfig.setAnchorMode(key, "RIGHT");
        } else {
            MWHudConfig.setAnchorMode(key, "CENTER");
        }
        
        // Calculate save coordinates based on anchor mode
        int rawSaveX;
        int rawSaveY;
        
        // Converts the absolute position into the form calcX and calcY expect for the chosen
        // anchor: box middle for CENTER, gap from the right edge for RIGHT (5 in the example
        // above), top-left corner for LEFT.
        if (MWHudConfig.isAnchorCenter(key)) {
            rawSaveX = currentX + boxW(class_310.method_1551(), key) / 2;
            rawSaveY = currentY + (int)(boxH(class_310.method_1551()) * hudScaleFactor) / 2;
        } else if (MWHudConfig.isAnchorRight(key)) {
            rawSaveX = Math.max(0, sw - (currentX + scaledW));
            rawSaveY = currentY;
        } else {
            rawSaveX = currentX;
            rawSaveY = currentY;
        }
        
        // Save to appropriate position config
        if ("money".equals(key)) {
            MWHudConfig.setHudPosition1(rawSaveX, rawSaveY, sw, sh);
        } else if ("mobcoins".equals(key)) {
            MWHudConfig.setHudPosition2(rawSaveX, rawSaveY, sw, sh);
        } else if ("fly".equals(key)) {
            MWHudConfig.setHudPosition3(rawSaveX, rawSaveY, sw, sh);
        } else if ("blocks".equals(key)) {
            MWHudConfig.setHudPosition4(rawSaveX, rawSaveY, sw, sh);
        } else if ("pvp".equals(key)) {
            MWHudConfig.setHudPosition5(rawSaveX, rawSaveY, sw, sh);
        } else if ("envoy".equals(key)) {
            MWHudConfig.setHudPosition6(rawSaveX, rawSaveY, sw, sh);
        } else if ("key4all".equals(key)) {
            MWHudConfig.setHudPosition7(rawSaveX, rawSaveY, sw, sh);
        } else if ("partykey".equals(key)) {
            MWHudConfig.setHudPosition8(rawSaveX, rawSaveY, sw, sh);
        } else if ("ping".equals(key)) {
            MWHudConfig.setHudPosition9(rawSaveX, rawSaveY, sw, sh);
        } else if ("online".equals(key)) {
            MWHudConfig.setHudPosition10(rawSaveX, rawSaveY, sw, sh);
        } else {
            MWHudConfig.setHudPosition11(rawSaveX, rawSaveY, sw, sh);
        }
    }
    
    // ----- Position Getters -----
    
    public static int getHudX(String key) {
        // Maps a key name to its numbered position field; an unknown key returns slot 11, matching
        // savePos and setPos.
        if ("money".equals(key)) return hudX1;
        if ("mobcoins".equals(key)) return hudX2;
        if ("fly".equals(key)) return hudX3;
        if ("blocks".equals(key)) return hudX4;
        if ("pvp".equals(key)) return hudX5;
        if ("envoy".equals(key)) return hudX6;
        if ("key4all".equals(key)) return hudX7;
        if ("partykey".equals(key)) return hudX8;
        if ("ping".equals(key)) return hudX9;
        if ("online".equals(key)) return hudX10;
        return hudX11;
    }
    
    public static int getHudY(String key) {
        if ("money".equals(key)) return hudY1;
        if ("mobcoins".equals(key)) return hudY2;
        if ("fly".equals(key)) return hudY3;
        if ("blocks".equals(key)) return hudY4;
        if ("pvp".equals(key)) return hudY5;
        if ("envoy".equals(key)) return hudY6;
        if ("key4all".equals(key)) return hudY7;
        if ("partykey".equals(key)) return hudY8;
        if ("ping".equals(key)) return hudY9;
        if ("online".equals(key)) return hudY10;
        return hudY11;
    }
    
    /**
     * Writes absolute pixels directly without anchoring; the next full syncWindow recomputation
     * overwrites them from saved config.
     */
    public static void setPos(String key, int x, int y) {
        if ("money".equals(key)) {
            hudX1 = x; hudY1 = y;
        } else if ("mobcoins".equals(key)) {
            hudX2 = x; hudY2 = y;
        } else if ("fly".equals(key)) {
            hudX3 = x; hudY3 = y;
        } else if ("blocks".equals(key)) {
            hudX4 = x; hudY4 = y;
        } else if ("pvp".equals(key)) {
            hudX5 = x; hudY5 = y;
        } else if ("envoy".equals(key)) {
            hudX6 = x; hudY6 = y;
        } else if ("key4all".equals(key)) {
            hudX7 = x; hudY7 = y;
        } else if ("partykey".equals(key)) {
            hudX8 = x; hudY8 = y;
        } else if ("ping".equals(key)) {
            hudX9 = x; hudY9 = y;
        } else if ("online".equals(key)) {
            hudX10 = x; hudY10 = y;
        } else {
            hudX11 = x; hudY11 = y;
        }
    }
    
    // ----- Box Dimensions -----
    
    public static int boxW(class_310 c, String key) {
        // Server title width comes from its raw text only
        if (SERVERTITLE_KEY.equals(key)) {
            String title = MWHudClient.rawData.getOrDefault(SERVERTITLE_KEY, "");
            // An empty title gives width 0 instead of a box made of padding alone.
            return title.isEmpty() ? 0 : c.field_1772.method_1727(title) + BOX_PADDING * 2;
        }
        
        // PVP uses its own display text
        if ("pvp".equals(key)) {
            // Measures only the first entry of the pvp display array, cast to String.
            Object[] lines = MWHudClient.pvpDisplay();
            return c.field_1772.method_1727((String) lines[0]) + BOX_PADDING * 2;
        }
        
        // Use rawData if color is applied (using server color), otherwise use hudData
        String rawText;
        // Measures the same source the box draws from: rawData when server color is on, hudData
        // otherwise, with color codes stripped and defText as fallback.
        if (MWHudConfig.isUsingServerColor(key)) {
            rawText = MWHudClient.stripCC(MWHudClient.rawData.getOrDefault(key, MWHudClient.defText(key)));
        } else {
            rawText = MWHudClient.stripCC(MWHudClient.hudData.getOrDefault(key, MWHudClient.defText(key)));
        }
        String[] colonParts = MWHudClient.splitLV(key, rawText);
        
        int shape = MWHudClient.getShape(key);
        
        // Split shapes draw label and value as two pieces, each padded on both sides, giving four
        // paddings (20 px) instead of two (10 px).
        if (MWHudClient.isSplitShape(shape)) {
            String left = colonParts[0];
            String right = colonParts[1];
            // For VALUE_LEFT shapes, swap back to format: label: value
            if (MWHudClient.isValueLeft(shape)) {
                // Remove colon from value (now left) and add to label (now right)
                if (left.endsWith(":")) {
                    left = left.substring(0, left.length() - 1).trim();
                    right = right + ":";
                }
            }
            return c.field_1772.method_1727(left) + c.field_1772.method_1727(right) + BOX_PADDING * 4;
        } else {
            // An empty label measures the value alone, with no leading space.
            String displayText = colonParts[0].isEmpty() ? colonParts[1] : colonParts[0] + " " + colonParts[1];
            return c.field_1772.method_1727(displayText) + BOX_PADDING * 2;
        }
    }
    
    public static int boxH(class_310 c) {
        // Height is the same for every key: one font line plus 10 px of padding.
        return c.field_1772.field_2000 + BOX_PADDING * 2;
    }
    
    // ----- Utility -----
    
    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(value, max));
    }
}
