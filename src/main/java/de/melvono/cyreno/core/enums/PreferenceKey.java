package de.melvono.cyreno.core.enums;

/** An enumeration of the preference keys.
 * <p>
 * Can be used to avoid hardcoding of keys in the code and referencing them by this enumeration instead.
 */
public enum PreferenceKey {
	/**
	 * The lone semicolon declares no constants, so values() returns an empty array.
	 */
	;
}
