/*
 * Logs one startup message when Fabric runs this ModInitializer, through a logger named after
 * MOD_ID.
 */
package me.lorderex.mwhud;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MWHud implements ModInitializer {
	public static final String MOD_ID = "mwhud";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	@Override
	public void onInitialize() {
		LOGGER.info("Simple HUD mod initialized!");
	}
}
