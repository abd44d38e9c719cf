package de.melvono.cyreno.core.enums;

/**
 * Several Constants for cyreno categories.
 *
 */
public enum Category {
    /**
     * Declaration order sets ordinal() and compareTo(); reordering the constants changes both.
     */
    TOP_TEN, TV_TIPPS, HEROES, EPG;
}
