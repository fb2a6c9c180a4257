/*
 * Keeps the generic type Map<String, Object> at runtime so Gson can deserialize JSON into it.
 */
package me.lorderex.mwhud.client;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
class MapTypeToken extends TypeToken<Map<String, Object>> {}
