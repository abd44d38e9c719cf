package de.melvono.cyreno.core.enums;

/**
 * Describes types of privacy scopes.
 */
public enum PrivacyScope {
    /** Describes a public scope. */
    PUBLIC,
    /** Describes a scope accessible by friends only. */
    FRIENDS;
}
