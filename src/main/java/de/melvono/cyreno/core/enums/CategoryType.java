package de.melvono.cyreno.core.enums;

/**
 * Constants indicating a CategoryType.
 *
 */
public enum CategoryType {
    /**
     * valueOf matches these names exactly and case-sensitively; any other name throws
     * IllegalArgumentException.
     */
    HERO, NOW, DISSCUSSED, FEATURED, TOP10, COMBINED_HERO_TIPPS, CUSTOM_DISCUSSION, NONE;
}
