package com.appbrain;

/**
 * Stand-in for the AppBrain ad SDK, which can't be had here. There is no remote settings service
 * behind it, so every setting answers the default the caller gives.
 */
public final class AppBrain {
    private static final Settings SETTINGS = new Settings();

    private AppBrain() {
    }

    public static Settings getSettings() {
        return SETTINGS;
    }

    /** Remote settings as the app reads them: a key and the value to use when none is set. */
    public static final class Settings {
        public String get(String key, String defaultValue) {
            return defaultValue;
        }
    }
}
