package com.fenlara.lib.data;

/**
 * App-wide state shared by the screens.
 */
public class ConfigManager {
	private static final ConfigManager instance = new ConfigManager();

	/** Set by the last update check. */
	public boolean updatesAvailable = false;

	public static ConfigManager getInstance() {
		return instance;
	}
}
