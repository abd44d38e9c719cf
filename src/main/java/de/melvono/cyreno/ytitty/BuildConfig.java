package de.melvono.cyreno.ytitty;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
