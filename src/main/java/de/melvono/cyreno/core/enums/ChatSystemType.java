/*
 * Names the chat and comment sources and maps one source to the lowercase names of other sources
 * belonging to it. getCommentsOfSource builds a new array on each call, with its own list for TW,
 * CC, FB and YT and null for every other source.
 */
package de.melvono.cyreno.core.enums;

/**
 * Constants indicating a ChatSystemType.
 *
 */
public enum ChatSystemType {
    /**
     * The constants override no toString, so lowercasing yields their names: TW becomes "tw", for
     * example.
     */
    CC, TW, FB, PC, CI, YT, NONE, GOOGLE;

    /**
     * Returns the lowercase names of the other sources belonging to the given source,
     * or null if there are none.
     */
    public static String[] getCommentsOfSource(final ChatSystemType source) {
        String[] cst;

        // A null source makes this switch throw NullPointerException before any case runs.
        switch (source) {
            case TW: {
                    String[] cstTW = {CC.toString().toLowerCase(), 
                                FB.toString().toLowerCase(), 
                                PC.toString().toLowerCase(), 
                                CI.toString().toLowerCase(), 
                                YT.toString().toLowerCase()};
                    cst = cstTW;
                    break;
            }
            // CC's list is shorter than the others: only tw, fb and yt, with no pc or ci.
            case CC: {
                    String[] cstCC = {TW.toString().toLowerCase(), 
                            FB.toString().toLowerCase(),
                            YT.toString().toLowerCase()};
                    cst = cstCC;
                    break;
            }
            case FB: {
                    String[] cstFB = {TW.toString().toLowerCase(), 
                            CC.toString().toLowerCase(), 
                            YT.toString().toLowerCase(), 
                            PC.toString().toLowerCase(), 
                            CI.toString().toLowerCase()};
                    cst = cstFB;
                    break;
            }
            case YT: {
                    String[] cstYT = {CC.toString().toLowerCase(), 
                            FB.toString().toLowerCase(), 
                            PC.toString().toLowerCase(), 
                            CI.toString().toLowerCase(),
                            TW.toString().toLowerCase()};
                    cst = cstYT;
                    break;
            }
            // NONE here, and PC, CI and GOOGLE through default, return null, so callers must check
            // for null rather than for an empty array.
            case NONE: {
                    cst = null;
                    break;
            }
            default: {
                    cst = null;
                    break;
            }
        }

        return cst;
    }
}
