/*
 * Two-value side marker that anchor() returns to choose where a split box is aligned.
 */
package me.lorderex.mwhud.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
enum MWHudClient$Anchor { LEFT, RIGHT }
