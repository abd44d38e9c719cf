/*
 * Shows one list from a user's profile: total comments, positive or negative comment ratings, or
 * mentions. The "infoItemType" string in the "params" bundle picks the list. Each of the four
 * handled types sets its own action bar subtitle and puts a comments list fragment into the
 * content area. That fragment receives the whole params bundle and is tagged with the type name.
 * The params bundle comes from saved state after recreation and from the intent otherwise, and is
 * saved back for orientation changes. onResume logs a page view that names the type.
 */
package de.melvono.cyreno.ytitty.ui.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.MenuItem;

import de.melvono.cyreno.common_ui.ui.UserProfileInfoItemType;
import de.melvono.cyreno.core.CFTrackingHelper;
import de.melvono.cyreno.core.data.CFUserProfileBasicInfo;
import de.melvono.cyreno.ytitty.R;
import de.melvono.cyreno.ytitty.ui.YtittyActivity;
import de.melvono.cyreno.ytitty.ui.fragments.YtittyProfileListCommentsFragment;

import java.util.HashMap;

public class YtittyUserProfileListItemActivity extends YtittyActivity {

    //Log-Tag
    private static final String TAG = YtittyUserProfileListItemActivity.class.getSimpleName();

    private Bundle mInitBundle;
    private UserProfileInfoItemType mType;
    private CFUserProfileBasicInfo mBasicUserInfo;
    private FragmentManager mFragmentManager;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null)
        {
            //Variablen von Orientation change wiederherstellen
            mInitBundle = savedInstanceState.getBundle("params");

        } else {
            //Intent-Bundle bekommen
            mInitBundle = getIntent().getExtras().getBundle("params");

        }

        //Daten aus dem Intent extrahieren
        mType = UserProfileInfoItemType.valueOf(UserProfileInfoItemType.class, mInitBundle.getString("infoItemType"));
        // mType above comes from valueOf on the "infoItemType" string, which must match a constant
        // name exactly, such as "TOTAL_MENTIONS". A missing or unknown name throws. The
        // "user_profile" parcelable may be absent, which the check below allows for.
        mBasicUserInfo = mInitBundle.getParcelable("user_profile");

        // The title and the Up button are set only when a profile with a screen name was passed.
        // With a screen name such as "x", the title is the formatted string with "x" inserted.
        // Otherwise the action bar keeps its defaults and Up is not enabled.
        if (mBasicUserInfo != null && mBasicUserInfo.getUser_screen_name() != null) {
            getSupportActionBar().setTitle(String.format(getString(R.string.user_profile_activity_title), mBasicUserInfo.getUser_screen_name()));
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Bundle bundle = new Bundle();

        mFragmentManager = getSupportFragmentManager();
        // A transaction is begun on every create, including recreation. replace then removes any
        // fragment the manager restored into the container, so only one list fragment ends up
        // shown.
        FragmentTransaction ft = mFragmentManager.beginTransaction();

        // All four cases build the same fragment class with the same arguments, and only the
        // subtitle differs. The type reaches the fragment only through the "infoItemType" entry
        // inside params. An enum constant outside these four matches no case, so the transaction
        // commits empty and the content area stays blank.
        switch (mType) {
            case TOTAL_COMMENTS:
                getSupportActionBar().setSubtitle(R.string.user_profile_total_comments);

                YtittyProfileListCommentsFragment commentsFragment = new YtittyProfileListCommentsFragment();

                bundle.putBundle("params", mInitBundle);
                commentsFragment.setArguments(bundle);

                // The tag is the type's constant name, for example "TOTAL_COMMENTS".
                ft.replace(android.R.id.content, commentsFragment, mType.name());
                break;
            case TOTAL_POSITIVE_COMMENT_RATING:
                getSupportActionBar().setSubtitle(R.string.user_profile_total_positive_comment_ratings);

                YtittyProfileListCommentsFragment positivCommentsFragment = new YtittyProfileListCommentsFragment();

                bundle.putBundle("params", mInitBundle);
                positivCommentsFragment.setArguments(bundle);

                ft.replace(android.R.id.content, positivCommentsFragment, mType.name());
                break;

            case TOTAL_NEGATIVE_COMMENT_RATING:
                getSupportActionBar().setSubtitle(R.string.user_profile_total_negative_comment_ratings);

                YtittyProfileListCommentsFragment negativeCommentsFragment = new YtittyProfileListCommentsFragment();

                bundle.putBundle("params", mInitBundle);
                negativeCommentsFragment.setArguments(bundle);

                ft.replace(android.R.id.content, negativeCommentsFragment, mType.name());
                break;
            case TOTAL_MENTIONS:
                getSupportActionBar().setSubtitle(R.string.user_profile_total_mentions);

                YtittyProfileListCommentsFragment mentionsFragment = new YtittyProfileListCommentsFragment();

                bundle.putBundle("params", mInitBundle);
                mentionsFragment.setArguments(bundle);

                ft.replace(android.R.id.content, mentionsFragment, mType.name());
                break;
        }

        // Anzeigen des Fragments erzwingen
        ft.commit();



    }

    @Override
    public void onResume() {
        super.onResume();
        HashMap<String, String> params = new HashMap<String, String>();
        // mType is set in onCreate, so "view" holds the constant name, for example
        // "TOTAL_MENTIONS".
        params.put("view", mType.name());

        CFTrackingHelper.logPageView(this, R.array.open_ytitty_user_profile_item, params);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        //Variablen bei Orientationschange merken.
        outState.putBundle("params", mInitBundle);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean b;
        switch (item.getItemId()) {
            case android.R.id.home:
                //Ins Home-Fragment zurückkehren
                finish();
                b = true;
                break;
            default:
                b= super.onOptionsItemSelected(item);
        }
        return b;
    }

}
