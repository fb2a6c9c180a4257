/*
 * Holds one named preset as a Gson-mapped object with eleven numbered x/y double pairs plus six
 * string-keyed maps of per-key settings. Each JSON key matches its Java field name. Every field
 * has an initializer, so a new preset starts with a default name, all pairs at zero and all maps
 * empty.
 */
package me.lorderex.mwhud.client;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class PresetData {
    /**
     * Gson keeps this default when the JSON has no "name" key, because field initializers run on
     * construction.
     */
    @SerializedName("name") public String name = "My-Preset";
   
    /**
     * Pairs start at 0, so any pair missing from the parsed JSON stays 0.
     */
    @SerializedName("x1") public double x1 = 0; @SerializedName("y1") public double y1 = 0;
    @SerializedName("x2") public double x2 = 0; @SerializedName("y2") public double y2 = 0;
    @SerializedName("x3") public double x3 = 0; @SerializedName("y3") public double y3 = 0;
    @SerializedName("x4") public double x4 = 0; @SerializedName("y4") public double y4 = 0;
    @SerializedName("x5") public double x5 = 0; @SerializedName("y5") public double y5 = 0;
    @SerializedName("x6") public double x6 = 0; @SerializedName("y6") public double y6 = 0;
    @SerializedName("x7") public double x7 = 0; @SerializedName("y7") public double y7 = 0;
    @SerializedName("x8") public double x8 = 0; @SerializedName("y8") public double y8 = 0;
    @SerializedName("x9") public double x9 = 0; @SerializedName("y9") public double y9 = 0;
    @SerializedName("x10") public double x10 = 0; @SerializedName("y10") public double y10 = 0;
    @SerializedName("x11") public double x11 = 0; @SerializedName("y11") public double y11 = 0;
   
    /**
     * Each map starts empty, so a preset whose JSON lacks that key still has a usable map instead
     * of null.
     */
    @SerializedName("colors") public Map<String, String> colors = new HashMap<>();
    @SerializedName("labelColors") public Map<String, String> labelColors = new HashMap<>();
    @SerializedName("shapes") public Map<String, Integer> shapes = new HashMap<>();
    @SerializedName("hidden") public Map<String, Boolean> hidden = new HashMap<>();
    @SerializedName("serverColor") public Map<String, Boolean> serverColor = new HashMap<>();
    @SerializedName("anchorMode") public Map<String, String> anchorMode = new HashMap<>();
}
