/*
 * Maps the ending of the app's package name to the source and subsource values sent with login and
 * registration requests. Both methods return null and log an error when no ending matches.
 */
package de.melvono.cyreno.core.backend;

import android.content.Context;

import de.melvono.cyreno.core.Log;

/**
 * Utility Class to provide static helper Methods to interact with the Backend
 *
 */
public class CFBackendUtils {
    private static final String TAG = CFBackendUtils.class.getSimpleName();

    /**
     * Returns the Source-Parameter for login/registration requests
     *
     */
    public static String resolveSourceApp(Context context)
    {
        String source = null;
        String packageName = context.getPackageName();

        // Two package endings share one source value here, while resolveSubSource tells them
        // apart. A package ending in "videoday" gets a subsource but a null source.
        if(packageName.endsWith("cyreno") || packageName.endsWith("fussballfunk")) {
            source = "cf";
        }
        else if(packageName.endsWith("ytitty")) {
            source = "mk";
        }
        else {
            Log.e(TAG, "Source-Parameter for login/registration cannot be resolved");
        }

        return source;
    }

    /**
     * Returns the Subsource-Parameter for login/registration requests.
     *
     */
    public static String resolveSubSource(Context context)
    {
        String subsource = null;
        String packageName = context.getPackageName();

        if(packageName.endsWith("cyreno")) {
            subsource = "cf";
        }
        else if(packageName.endsWith("fussballfunk")) {
            subsource = "fbf";
        }
        else if(packageName.endsWith("ytitty")) {
            subsource = "ytitty";
        }
        else if(packageName.endsWith("videoday")) {
            subsource = "videoday";
        }
        else {
            Log.e(TAG, "Subsource-Parameter for login/registration cannot be resolved");
        }

        return subsource;
    }
}
