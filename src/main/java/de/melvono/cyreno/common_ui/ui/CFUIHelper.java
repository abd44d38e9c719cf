/*
 * Holds static helpers that need a Context to reach app resources. One gives a view a tiled bitmap
 * background on API levels below 14. The other turns a person role enum into its localized display
 * string through one switch. Neither helper keeps state, so they can be called from anywhere a
 * Context is at hand.
 */
package de.melvono.cyreno.common_ui.ui;

import android.content.Context;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;

import de.melvono.cyreno.common_ui.R;
import de.melvono.cyreno.core.enums.CFShowPersonTypes;


public class CFUIHelper {

    private final static String TAG = CFUIHelper.class.getSimpleName();

    /**
     * The background is replaced only when SDK_INT is below 14; on 14 or later the call does
     * nothing and the view keeps its current background.
     */
    public static void setRepeatDrawableCompatibility(Context context, int ressource, View targetView) {
        if (Build.VERSION.SDK_INT < 14) {
            // The resource must decode to a BitmapDrawable, otherwise the cast throws
            // ClassCastException; tiling is set on both axes so the bitmap repeats rather than
            // stretching.
            BitmapDrawable bg = (BitmapDrawable) context.getResources().getDrawable(ressource);

            bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            targetView.setBackgroundDrawable(bg);
        }
    }

    /**
     * Each role listed in the switch gets its own string resource, and any other constant falls to
     * person_unknown, so new enum values still yield text. A null role throws NullPointerException
     * when the switch reads it.
     */
    public static String getTVShowPersonRoleNameFromType(Context context, CFShowPersonTypes role) {
        String roleName;

        switch (role) {
            case Actor:
                roleName = context.getResources().getString(R.string.person_actor);
                break;
            case ActorVoice:
                roleName = context.getResources().getString(R.string.person_actorvoice);
                break;
            case Anchor:
                roleName = context.getResources().getString(R.string.person_anchor);
                break;
            case Animator:
                roleName = context.getResources().getString(R.string.person_animator);
                break;
            case Assistent:
                roleName = context.getResources().getString(R.string.person_assistent);
                break;
            case Camera:
                roleName = context.getResources().getString(R.string.person_camera);
                break;
            // The resource key keeps the mixed case person_cameraAssistant, unlike the
            // all-lowercase keys around it.
            case CameraAssistant:
                roleName = context.getResources().getString(R.string.person_cameraAssistant);
                break;
            case Casting:
                roleName = context.getResources().getString(R.string.person_casting);
                break;
            case Choreography:
                roleName = context.getResources().getString(R.string.person_choreography);
                break;
            case Commentary:
                roleName = context.getResources().getString(R.string.person_commentary);
                break;
            case Conductor:
                roleName = context.getResources().getString(R.string.person_conductor);
                break;
            case Constructions:
                roleName = context.getResources().getString(R.string.person_constructions);
                break;
            case Costumes:
                roleName = context.getResources().getString(R.string.person_costumes);
                break;
            case Cut:
                roleName = context.getResources().getString(R.string.person_cut);
                break;
            case Direction:
                roleName = context.getResources().getString(R.string.person_direction);
                break;
            case DirectionAssistant:
                roleName = context.getResources().getString(R.string.person_directionassistant);
                break;
            case Distribution:
                roleName = context.getResources().getString(R.string.person_distribution);
                break;
            case Effects:
                roleName = context.getResources().getString(R.string.person_effects);
                break;
            case Equipment:
                roleName = context.getResources().getString(R.string.person_equipment);
                break;
            case Function:
                roleName = context.getResources().getString(R.string.person_function);
                break;
            case Guest:
                roleName = context.getResources().getString(R.string.person_guest);
                break;
            case Interpreter:
                roleName = context.getResources().getString(R.string.person_interpreter);
                break;
            case MakeUp:
                roleName = context.getResources().getString(R.string.person_makeup);
                break;
            case Music:
                roleName = context.getResources().getString(R.string.person_music);
                break;
            case Narrator:
                roleName = context.getResources().getString(R.string.person_narrator);
                break;
            case Presentation:
                roleName = context.getResources().getString(R.string.person_presentation);
                break;
            case Producer:
                roleName = context.getResources().getString(R.string.person_producer);
                break;
            case Production:
                roleName = context.getResources().getString(R.string.person_production);
                break;
            case Reporter:
                roleName = context.getResources().getString(R.string.person_reporter);
                break;
            // ScenesStunt maps to the shorter key person_stunt, so its resource name does not
            // follow the constant name.
            case ScenesStunt:
                roleName = context.getResources().getString(R.string.person_stunt);
                break;
            case Script:
                roleName = context.getResources().getString(R.string.person_script);
                break;
            case Songs:
                roleName = context.getResources().getString(R.string.person_songs);
                break;
            case Sound:
                roleName = context.getResources().getString(R.string.person_sound);
                break;
            case Switcher:
                roleName = context.getResources().getString(R.string.person_switcher);
                break;
            case Synchronisation:
                roleName = context.getResources().getString(R.string.person_synchronisation);
                break;
            case TranslationSynchronous:
                roleName = context.getResources().getString(R.string.person_translationsynchronous);
                break;
            // Reached by every role not named above, returning the person_unknown text instead of
            // failing.
            default:
                roleName = context.getResources().getString(R.string.person_unknown);
                break;
        }

        return roleName;
    }

}
