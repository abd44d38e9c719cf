package de.melvono.cyreno.core.enums;

/**
 * Enum for TriggerTypes
 */
public enum TriggerType {
    /**
     * No constants are declared; values() is empty and valueOf always throws.
     */
    ;
}
