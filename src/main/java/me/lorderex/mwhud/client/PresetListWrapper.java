/*
 * Wraps presets under one "presets" key so Gson handles the whole list as a single JSON object.
 */
package me.lorderex.mwhud.client;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class PresetListWrapper { 
    @SerializedName("presets") 
    public List<PresetData> presets = new ArrayList<>(); 
}
