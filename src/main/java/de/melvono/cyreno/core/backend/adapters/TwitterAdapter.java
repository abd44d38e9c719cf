/*
 * Fetches Twitter data through the app backend rather than directly: each method sends a request
 * through the shared CFServerConnector to an endpoint under twitter_proxy/ and parses the JSON
 * reply with JSONUtils. Requests for a user send user_id when an id is given and screen_name only
 * otherwise, and they add the Twitter session key only when it is non-empty. Friends and followers
 * responses are read into a string first and logged, then parsed as TwitterUserProfile objects and
 * converted to CFUserProfileBasicInfo for the rest of the app.
 */
package de.melvono.cyreno.core.backend.adapters;

import de.melvono.cyreno.core.Log;
import de.melvono.cyreno.core.backend.CFServerConnector;
import de.melvono.cyreno.core.backend.JSONUtils;
import de.melvono.cyreno.core.data.CFTwitterComment;
import de.melvono.cyreno.core.data.CFUserProfileBasicInfo;
import de.melvono.cyreno.core.data.TWSearchApiResponse;
import de.melvono.cyreno.core.data.TwitterUserProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;

public class TwitterAdapter implements TwitterAdapterInterface {

    private final String TAG = TwitterAdapter.class.getSimpleName();

    protected CFServerConnector twConnector;
    protected ObjectMapper mapper;
    /**
     * Path prefix that routes each call to the backend's Twitter proxy; for example,
     * twitter_proxy/ plus search gives twitter_proxy/search.
     */
    private final String TW_PROXY = "twitter_proxy/";
    public TwitterAdapter(CFServerConnector connector) {
        this.twConnector = connector;
        this.mapper = new ObjectMapper();
    }

    /**
     * Leaves twConnector and mapper unset, and every fetch method dereferences twConnector, so
     * that field must be assigned before any fetch is called.
     */
    public TwitterAdapter() {
    }

    @Override
	public List<CFTwitterComment> getTwitterCommentsForHashtag(String hashtag, String tw_session_key) {

		HashMap<String, String> searchParams = new HashMap<String, String>();
		// The hashtag is sent unchanged as the search query q. The parsed TWSearchApiResponse
		// wraps the matching tweets, which getResults unwraps.
		searchParams.put("q",hashtag);
		if (tw_session_key != null && tw_session_key.length()>0) {
			searchParams.put("sessionkey", tw_session_key);			
		}
		
		List<CFTwitterComment> tcomments = new ArrayList<CFTwitterComment>();
		
		InputStream stream = twConnector.makeApiCall(TW_PROXY+"search", searchParams);
		TWSearchApiResponse twcs = JSONUtils.parseJsonObject(stream, TWSearchApiResponse.class);
		
		tcomments = twcs.getResults();
	
		return tcomments;
	}

	@Override
	public List<CFTwitterComment> getTwitterCommentsUserTimeline(String userid, String username, String tw_session_key) {
		HashMap<String, String> params = new HashMap<String, String>();
		// If both userid and username are null, neither parameter is sent and the request names no
		// user.
		if (userid != null) params.put("user_id",userid);
		else if (username != null) params.put("screen_name",username);
		// Asks for retweets in the timeline along with the user's own tweets.
		params.put("include_rts", "true");
		if (tw_session_key != null && tw_session_key.length()>0) {
			params.put("sessionkey", tw_session_key);			
		}
		
		List<CFTwitterComment> tcomments = new ArrayList<CFTwitterComment>();
		
		InputStream stream = twConnector.makeApiCall(TW_PROXY+"timeline", params);
		tcomments = JSONUtils.parseJsonArray(stream, CFTwitterComment.class);
		
	
		return tcomments;
	}
    @Override
	public List<CFTwitterComment> getTwitterCommentsFavorites(String userid, String username, String tw_session_key) {
		HashMap<String, String> params = new HashMap<String, String>();
		if (userid != null) params.put("user_id",userid);
		else if (username != null) params.put("screen_name",username);
		params.put("include_rts", "true");
		if (tw_session_key != null && tw_session_key.length()>0) {
			params.put("sessionkey", tw_session_key);			
		}
		
		List<CFTwitterComment> tcomments = new ArrayList<CFTwitterComment>();
		
		InputStream stream = twConnector.makeApiCall(TW_PROXY+"favorites", params);
		tcomments = JSONUtils.parseJsonArray(stream, CFTwitterComment.class);
		
		return tcomments;
	}

	@Override
	public TwitterUserProfile getUserTwitterProfile(String userid, String username, String tw_session_key) {
		HashMap<String, String> params = new HashMap<String, String>();
		if (userid != null) params.put("user_id",userid);
		else if (username != null) params.put("screen_name",username);
		
		if (tw_session_key != null && tw_session_key.length()>0) {
			params.put("sessionkey", tw_session_key);			
		}
		
		TwitterUserProfile twUsers = new TwitterUserProfile();
		
		InputStream stream = twConnector.makeApiCall(TW_PROXY+"user_info", params);
		
		twUsers = JSONUtils.parseJsonObject(stream, TwitterUserProfile.class);
		// error code 111 is reported as a successful response
		if (twUsers.getError_code()==111) {
			// Clearing the code to 0 with message ok lets callers treat this profile like any
			// other successful lookup.
			twUsers.setError_code(0);
			twUsers.setMessage("ok");
		}

		return twUsers;
	}

	/**
	 * Converts each profile in order with getAsBasicProfile. A null input yields an empty list, so
	 * callers never get null from here.
	 */
	private List<CFUserProfileBasicInfo> transformProfiles(List<TwitterUserProfile> users) {
		List<CFUserProfileBasicInfo> u = new ArrayList<CFUserProfileBasicInfo>();
		if (users != null) {
			for (TwitterUserProfile i: users) {
				u.add(i.getAsBasicProfile());
			}
			return u;
		} else {
			return u;
		}
	}
	
	/**
	 * Reads the whole stream line by line and appends the platform line separator after every
	 * line, so a two-line body comes back with two separators. An IOException is printed and
	 * whatever was read so far is returned, and the reader, and with it the stream, is closed in
	 * every case.
	 */
	private String readStream(InputStream is) {

	    BufferedReader in = new BufferedReader(new InputStreamReader(is));
	    StringBuffer sb = new StringBuffer("");
	    String line = "";
	    String NL = System.getProperty("line.separator");
	    try{
	        while ((line = in.readLine()) != null) {
	            sb.append(line + NL);
	        }
	    } catch (IOException e) {
	        e.printStackTrace();
	    } finally {
	        if (in != null) {
	            try {
	                in.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	    }
	    return sb.toString();
	}

    @Override
    public List<CFUserProfileBasicInfo> getFriends(String userid, String username, String tw_session_key) {
		HashMap<String, String> params = new HashMap<String, String>();
		if (userid != null) params.put("user_id",userid);
		else if (username != null) params.put("screen_name",username);
		params.put("include_rts", "true");
		if (tw_session_key != null && tw_session_key.length()>0) {
			params.put("sessionkey", tw_session_key);			
		}
		
		List<TwitterUserProfile> tcomments = new ArrayList<TwitterUserProfile>();
		
		InputStream stream = twConnector.makeApiCall(TW_PROXY+"friends", params);
		
    	// The body is read into a string so it can be logged before parsing, and the string
    	// overload of parseJsonArray is used because the stream has already been consumed.
    	String friends = readStream(stream);
    	// Writes the whole response body to the warning log on every call.
    	Log.w(TAG, friends);
    	
    	tcomments = JSONUtils.parseJsonArray(friends, TwitterUserProfile.class);

    	return transformProfiles(tcomments);
	}

    @Override
    public List<CFUserProfileBasicInfo> getFollowers(String userid, String username, String tw_session_key) {
		HashMap<String, String> params = new HashMap<String, String>();
		if (userid != null) params.put("user_id",userid);
		else if (username != null) params.put("screen_name",username);
		params.put("include_rts", "true");
		if (tw_session_key != null && tw_session_key.length()>0) {
			params.put("sessionkey", tw_session_key);			
		}
		
		List<TwitterUserProfile> tcomments = new ArrayList<TwitterUserProfile>();
		
		// Follows the same flow as getFriends, against the followers endpoint.
		InputStream stream = twConnector.makeApiCall(TW_PROXY+"followers", params);
		
    	String friends = readStream(stream);
    	Log.w(TAG, friends);
    	
    	tcomments = JSONUtils.parseJsonArray(friends, TwitterUserProfile.class);

    	return transformProfiles(tcomments);
	}
}
