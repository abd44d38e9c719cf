package de.cyreno.android.abstractbackend;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f0200c3;
    }
    public static final class string {
        public static final int app_name=0x7f0b0011;
    }
}
