/*
 * Turns activity classes into their simple names and builds Intents whose action is the app's
 * package name joined to such a name. Each instance works out the names once, in field
 * initializers that call getClassName, and the getters hand them out for passing to getIntent.
 * getCFFIRST_LOGIN_ACTIVITY returns the same name as getNEW_LOGIN_PAGE_ACTIVITY.
 */
package de.melvono.cyreno.common_ui;

import android.content.Context;
import android.content.Intent;

import de.melvono.cyreno.common_ui.ui.activities.AboutPageActivity;
import de.melvono.cyreno.common_ui.ui.activities.AgreementActivity;
import de.melvono.cyreno.common_ui.ui.activities.AuthorizationActivity;
import de.melvono.cyreno.common_ui.ui.activities.CommentConversationActivity;
import de.melvono.cyreno.common_ui.ui.activities.CommentDetailsActivity;
import de.melvono.cyreno.common_ui.ui.activities.CommentRatingsActivity;
import de.melvono.cyreno.common_ui.ui.activities.CommentWriteActivity;
import de.melvono.cyreno.common_ui.ui.activities.CommentWriteHashtagActivity;
import de.melvono.cyreno.common_ui.ui.activities.CyrenoWebViewActivity;
import de.melvono.cyreno.common_ui.ui.activities.NewLoginPageActivity;
import de.melvono.cyreno.common_ui.ui.activities.NoConnectionActivity;
import de.melvono.cyreno.common_ui.ui.activities.ProductPlacementActivity;
import de.melvono.cyreno.common_ui.ui.activities.RegistrationWebViewActivity;
import de.melvono.cyreno.common_ui.ui.activities.SearchActivity;
import de.melvono.cyreno.common_ui.ui.activities.TVShowActivity;
import de.melvono.cyreno.common_ui.ui.activities.TwitterHashtagResultsActivity;
import de.melvono.cyreno.common_ui.ui.activities.TwitterWebViewActivity;
import de.melvono.cyreno.common_ui.ui.activities.UserProfileActivity;
import de.melvono.cyreno.common_ui.ui.activities.UserProfileInfoItemListActivity;
import de.melvono.cyreno.common_ui.ui.activities.UserProfileInfoItemListTwitterActivity;
import de.melvono.cyreno.common_ui.ui.activities.UserSettingsActivity;

public class CFIntentHelper {
	
	public final String TAG = CFActivity.class.getSimpleName();
	
	/**
	 * Field initializers run for every new instance, so each helper holds its own copies, such as
	 * "TVShowActivity" here.
	 */
	private String TV_SHOW_ACTIVITY=getClassName(TVShowActivity.class);
	private String CYRENO_WEB_VIEW_ACTIVITY =getClassName(CyrenoWebViewActivity.class);
	private String COMMENT_DETAILS_ACTIVITY = getClassName(CommentDetailsActivity.class);
	private String COMMENT_CONVERSATION_ACTIVITY=getClassName(CommentConversationActivity.class);
	private String COMMENT_RATINGS_ACTIVITY=getClassName(CommentRatingsActivity.class);
	private String COMMENT_TWITTER_HASHTAG_RESULTS_ACTIVITY = getClassName(TwitterHashtagResultsActivity.class);
	private String COMMENT_WRITE_ACTIVITY = getClassName(CommentWriteActivity.class);
	private String COMMENT_WRITE_HASHTAG_ACTIVITY= getClassName(CommentWriteHashtagActivity.class);
	private String USER_PROFILE_ACTIVITY= getClassName(UserProfileActivity.class);
	private String USER_PROFILE_INFO_ITEM_LIST_ACTIVITY= getClassName(UserProfileInfoItemListActivity.class);
	private String USER_PROFILE_INFO_ITEM_LIST_TWITTER_ACTIVITY= getClassName(UserProfileInfoItemListTwitterActivity.class);
	private String PRODUCT_PLACEMENT_ACTIVITY= getClassName(ProductPlacementActivity.class);

	private String ABOUT= getClassName(AboutPageActivity.class);
	private String USER_SETTINGS=getClassName(UserSettingsActivity.class);
	private String NO_CONNECTION_PAGE=getClassName(NoConnectionActivity.class);
	private String REGISTRATION_WEBVIEW_ACTIVITY=getClassName(RegistrationWebViewActivity.class);
	private String TWITTER_WEBVIEW_ACTIVITY=getClassName(TwitterWebViewActivity.class);
	private String SEARCH_ACTIVITY=getClassName(SearchActivity.class);
	private String AUTHORIZATION_ACTIVITY=getClassName(AuthorizationActivity.class);

    private String NEW_LOGIN_PAGE_ACTIVITY = getClassName(NewLoginPageActivity.class);
    private String AGREEMENT_ACTIVITY = getClassName (AgreementActivity.class);
	

	/**
	 * The Intent carries only an action and no component: with package "a.b" and name
	 * "TVShowActivity" the action is "a.b.TVShowActivity", so it resolves only where an activity
	 * declares a matching intent filter.
	 */
	public  Intent getIntent(String activityName, Context context){		
		Intent newIntent = new Intent(context.getPackageName() + "." + activityName);
		return newIntent;
	}	
	
	
	/**
	 * Keeps the text after the last dot of the binary name: "a.b.C" gives index 4 and "C". With no
	 * dot, lastIndexOf returns -1, firstChar is 0 and the whole name is returned. A nested class
	 * keeps its dollar sign, so "a.Outer$Inner" gives "Outer$Inner".
	 */
	public static String getClassName(Class c){	
		String FQClassName = c.getName();
		int firstChar;
		firstChar = FQClassName.lastIndexOf ('.') + 1;
		if ( firstChar > 0 ) {
			FQClassName = FQClassName.substring ( firstChar );
		}
		
		return FQClassName;
	}
	
	
	
	/**
	 * Each getter returns the simple name computed at construction, meant to be passed to
	 * getIntent.
	 */
	public String getTV_SHOW_ACTIVITY() {
		return TV_SHOW_ACTIVITY;
	}




	public String getCYRENO_WEB_VIEW_ACTIVITY() {
		return CYRENO_WEB_VIEW_ACTIVITY;
	}




	public String getCOMMENT_DETAILS_ACTIVITY() {
		return COMMENT_DETAILS_ACTIVITY;
	}




	public String getCOMMENT_CONVERSATION_ACTIVITY() {
		return COMMENT_CONVERSATION_ACTIVITY;
	}




	public String getCOMMENT_RATINGS_ACTIVITY() {
		return COMMENT_RATINGS_ACTIVITY;
	}




	public String getCOMMENT_TWITTER_HASHTAG_RESULTS_ACTIVITY() {
		return COMMENT_TWITTER_HASHTAG_RESULTS_ACTIVITY;
	}




	public String getCOMMENT_WRITE_ACTIVITY() {
		return COMMENT_WRITE_ACTIVITY;
	}




	public String getCOMMENT_WRITE_HASHTAG_ACTIVITY() {
		return COMMENT_WRITE_HASHTAG_ACTIVITY;
	}




	public String getUSER_PROFILE_ACTIVITY() {
		return USER_PROFILE_ACTIVITY;
	}




	public String getUSER_PROFILE_INFO_ITEM_LIST_ACTIVITY() {
		return USER_PROFILE_INFO_ITEM_LIST_ACTIVITY;
	}




	public String getUSER_PROFILE_INFO_ITEM_LIST_TWITTER_ACTIVITY() {
		return USER_PROFILE_INFO_ITEM_LIST_TWITTER_ACTIVITY;
	}




	/**
	 * Alias that delegates, so both getters always return the same login activity name.
	 */
	public String getCFFIRST_LOGIN_ACTIVITY() {
		return getNEW_LOGIN_PAGE_ACTIVITY();
	}




	public String getABOUT() {
		return ABOUT;
	}




	public String getUSER_SETTINGS() {
		return USER_SETTINGS;
	}




	public String getNO_CONNECTION_PAGE() {
		return NO_CONNECTION_PAGE;
	}




	public String getREGISTRATION_WEBVIEW_ACTIVITY() {
		return REGISTRATION_WEBVIEW_ACTIVITY;
	}




	public String getTWITTER_WEBVIEW_ACTIVITY() {
		return TWITTER_WEBVIEW_ACTIVITY;
	}




	public String getSEARCH_ACTIVITY() {
		return SEARCH_ACTIVITY;
	}




	public String getAUTHORIZATION_ACTIVITY() {
		return AUTHORIZATION_ACTIVITY;
	}




	/**
	 * Also reached through getCFFIRST_LOGIN_ACTIVITY.
	 */
	public String getNEW_LOGIN_PAGE_ACTIVITY() {
		return NEW_LOGIN_PAGE_ACTIVITY;
	}




	public String getAGREEMENT_ACTIVITY() {
		return AGREEMENT_ACTIVITY;
	}




	/**
	 * Like the other getters, returns the name computed at construction rather than reading the
	 * class again.
	 */
	public String getPRODUCT_PLACEMENT_ACTIVITY() {
		return PRODUCT_PLACEMENT_ACTIVITY;
	}

}
