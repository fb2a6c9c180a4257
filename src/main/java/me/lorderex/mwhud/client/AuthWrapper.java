/*
 * Holds a passwords map under the JSON name "passwords" for Gson; the map starts empty rather than
 * null.
 */
package me.lorderex.mwhud.client;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class AuthWrapper {
    @SerializedName("passwords")
    public Map<String, String> passwords = new HashMap<>();
}
