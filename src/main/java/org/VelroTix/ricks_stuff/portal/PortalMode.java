/*
 * Lists the portal pairing modes, each with a short name and a display label, and supports
 * stepping through them in declared order with wrap-around plus a lenient parser that maps aliases
 * back to a mode.
 */
package org.VelroTix.ricks_stuff.portal;

import java.util.Locale;

public enum PortalMode {
    FIFO("FIFO", "Cycle"),
    LIFO("LIFO", "Override"),
    MULTI_PAIR("Multi-Pair", "Multi-Pairs"),
    ROOT("Root", "Base Hub"),
    CUSTOM("CUSTOM", "GPS Target");

    /**
     * Kept apart from Enum.name(): MULTI_PAIR stores "Multi-Pair" here while name() gives
     * "MULTI_PAIR".
     */
    private final String name;
    private final String displayName;

    PortalMode(String name, String displayName) {
        this.name = name;
        this.displayName = displayName;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public PortalMode next() {
        PortalMode[] values = values();
        return values[(this.ordinal() + 1) % values.length];
    }

    public PortalMode previous() {
        PortalMode[] values = values();
        // Adding values.length before the modulo keeps the index non-negative, so FIFO's previous
        // is (0 − 1 + 5) % 5 = 4, which is CUSTOM.
        return values[(this.ordinal() - 1 + values.length) % values.length];
    }

    public static PortalMode fromString(String name) {
        if (name == null || name.isEmpty()) return FIFO;
        // Upper-casing and turning hyphens and spaces into underscores lets "base hub" become
        // "BASE_HUB", which matches ROOT.
        String clean = name.trim().toUpperCase(Locale.ROOT).replace("-", "_").replace(" ", "_");

        if (clean.equals("CYCLE") || clean.equals("CYCLE_MODE") || clean.equals("FIFO")) return FIFO;
        if (clean.equals("OVERRIDE") || clean.equals("OVERRIDE_MODE") || clean.equals("LIFO")) return LIFO;
        if (clean.equals("MULTI_PAIR") || clean.equals("MULTI_PAIRS") || clean.equals("MULTIPAIR") || clean.equals("MULTIPAIRS")) return MULTI_PAIR;
        if (clean.equals("ROOT") || clean.equals("HUB") || clean.equals("BASE_HUB")) return ROOT;
        if (clean.equals("CUSTOM") || clean.equals("GPS") || clean.equals("GPS_TARGET") || clean.equals("TARGET")) return CUSTOM;

        // As a last resort the loop compares the constant name, the stored name and the display
        // label with the trimmed raw input; anything still unmatched, like null or empty input,
        // falls back to FIFO.
        for (PortalMode mode : values()) {
            if (mode.name().equalsIgnoreCase(clean) || mode.name.equalsIgnoreCase(name.trim()) || mode.displayName.equalsIgnoreCase(name.trim())) {
                return mode;
            }
        }
        return FIFO;
    }
}
