/*
 * Mirrors the saved settings as plain fields, which Gson reads and writes under the name in each
 * SerializedName annotation. The implicit no-argument constructor runs the initializers, so any
 * field missing from the file keeps the default shown here. The per-box maps start empty, but
 * customPresets and authPasswords start null, so code reading those two must handle a missing
 * value.
 */
package me.lorderex.mwhud.client;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class ConfigData {
    /**
     * A file that omits firstRun reads as false.
     */
    @SerializedName("firstRun")               public boolean             firstRun             = false;
    @SerializedName("hudsVisible")            public boolean             hudsVisible          = true;
    @SerializedName("activePresetIndex")      public int                 activePresetIndex     = 0;
    @SerializedName("hudScale")               public int                 hudScale             = 2;
    /**
     * Defaults to 1; the inline comment marks this as the current version.
     */
    @SerializedName("configVersion")          public int                 configVersion        = 1;  // current version

    // Per-box positions as percentages of the screen size
    @SerializedName("hudX1Pct")               public double              hudX1Pct             = 0;
    /**
     * Eleven X/Y pairs numbered 1 to 11, one pair for each numbered box, all stored as fractions
     * of screen size per the comment above.
     */
    @SerializedName("hudY1Pct")               public double              hudY1Pct             = 0;
    @SerializedName("hudX2Pct")               public double              hudX2Pct             = 0;
    @SerializedName("hudY2Pct")               public double              hudY2Pct             = 0;
    @SerializedName("hudX3Pct")               public double              hudX3Pct             = 0;
    @SerializedName("hudY3Pct")               public double              hudY3Pct             = 0;
    @SerializedName("hudX4Pct")               public double              hudX4Pct             = 0;
    @SerializedName("hudY4Pct")               public double              hudY4Pct             = 0;
    @SerializedName("hudX5Pct")               public double              hudX5Pct             = 0;
    @SerializedName("hudY5Pct")               public double              hudY5Pct             = 0;
    @SerializedName("hudX6Pct")               public double              hudX6Pct             = 0;
    @SerializedName("hudY6Pct")               public double              hudY6Pct             = 0;
    @SerializedName("hudX7Pct")               public double              hudX7Pct             = 0;
    @SerializedName("hudY7Pct")               public double              hudY7Pct             = 0;
    @SerializedName("hudX8Pct")               public double              hudX8Pct             = 0;
    @SerializedName("hudY8Pct")               public double              hudY8Pct             = 0;
    @SerializedName("hudX9Pct")               public double              hudX9Pct             = 0;
    @SerializedName("hudY9Pct")               public double              hudY9Pct             = 0;
    @SerializedName("hudX10Pct")              public double              hudX10Pct            = 0;
    @SerializedName("hudY10Pct")              public double              hudY10Pct            = 0;
    @SerializedName("hudX11Pct")              public double              hudX11Pct            = 0;
    @SerializedName("hudY11Pct")              public double              hudY11Pct            = 0;
    /**
     * These maps hold colors as strings, shapes as Integer and flags as Boolean; a box with no
     * entry reads back as null.
     */
    @SerializedName("boxColors")              public Map<String, String> boxColors           = new HashMap<>();
    @SerializedName("boxLabelColors")         public Map<String, String> boxLabelColors      = new HashMap<>();
    @SerializedName("boxShapes")              public Map<String, Integer> boxShapes          = new HashMap<>();
    @SerializedName("boxHidden")              public Map<String, Boolean> boxHidden          = new HashMap<>();
    @SerializedName("useServerColor")         public Map<String, Boolean> useServerColor     = new HashMap<>();
    @SerializedName("anchorMode")             public Map<String, String>  anchorMode         = new HashMap<>();
    /**
     * Stays null until a value is assigned or read from the file, unlike the maps above.
     */
    @SerializedName("customPresets")          public List<PresetData>    customPresets        = null;
    /**
     * Null by default, unlike the other string maps, which start empty.
     */
    @SerializedName("authPasswords")          public Map<String, String> authPasswords       = null;
}
