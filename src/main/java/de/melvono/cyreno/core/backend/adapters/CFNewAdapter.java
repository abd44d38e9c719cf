/*
 * Implements the backend adapter interface by turning each request into a string parameter map,
 * sending it through the server connector under a named endpoint, and mapping the JSON reply onto
 * data objects with JSONUtils or a Jackson tree. Calls that act for a logged-in user take the
 * session key and send it as the "sessionkey" parameter. Highlight shows go through a cache that
 * reloads after four minutes and also indexes shows by id. Show comments and conversations are
 * fetched by two further inner helpers. Loading the current user chains extra requests for the
 * user's rated comments, rated shows and blocked users.
 */
package de.melvono.cyreno.core.backend.adapters;

import android.content.Context;
import android.graphics.Bitmap;

import de.melvono.cyreno.core.Log;
import de.melvono.cyreno.core.backend.CFBackendUtils;
import de.melvono.cyreno.core.backend.CFServerConnector;
import de.melvono.cyreno.core.backend.DateHelper;
import de.melvono.cyreno.core.backend.JSONUtils;
import de.melvono.cyreno.core.data.BackendResponse;
import de.melvono.cyreno.core.data.BackendSessionResponse;
import de.melvono.cyreno.core.data.CFBroadcast;
import de.melvono.cyreno.core.data.CFChannel;
import de.melvono.cyreno.core.data.CFComment;
import de.melvono.cyreno.core.data.CFCommentRating;
import de.melvono.cyreno.core.data.CFConversation;
import de.melvono.cyreno.core.data.CFLoginResponse;
import de.melvono.cyreno.core.data.CFPostCommentResponse;
import de.melvono.cyreno.core.data.CFRatingResponse;
import de.melvono.cyreno.core.data.CFRegistrationResponse;
import de.melvono.cyreno.core.data.CFRelatedUser;
import de.melvono.cyreno.core.data.CFRepliesResponse;
import de.melvono.cyreno.core.data.CFShow;
import de.melvono.cyreno.core.data.CFShowRating;
import de.melvono.cyreno.core.data.CFShowRatingResponse;
import de.melvono.cyreno.core.data.CFTvShowContainer;
import de.melvono.cyreno.core.data.CFUser;
import de.melvono.cyreno.core.data.CFUserProfile;
import de.melvono.cyreno.core.data.CFUserProfileBasicInfo;
import de.melvono.cyreno.core.data.CFUserProfileSmProfiles;
import de.melvono.cyreno.core.data.CFUserProfileStatistics;
import de.melvono.cyreno.core.data.ChallengeResponse;
import de.melvono.cyreno.core.data.ChangePasswordResponse;
import de.melvono.cyreno.core.data.CurrentSessionResponse;
import de.melvono.cyreno.core.data.ExternalRepostResponse;
import de.melvono.cyreno.core.data.IWatchPostResponse;
import de.melvono.cyreno.core.data.RedirectResponse;
import de.melvono.cyreno.core.data.SearchResult;
import de.melvono.cyreno.core.data.SendAvatarResponse;
import de.melvono.cyreno.core.data.TWResponse;
import de.melvono.cyreno.core.data.TwitterActionResponse;
import de.melvono.cyreno.core.data.UpdateInfoResponse;
import de.melvono.cyreno.core.enums.CategoryType;
import de.melvono.cyreno.core.enums.ChatSystemType;
import de.melvono.cyreno.core.enums.PostCommentType;
import de.melvono.cyreno.core.enums.TwitterActionsEnum;
import de.melvono.cyreno.core.enums.UserProfileInfoType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Holds no per-user state: the session key comes with each call, and the only shared mutable state
 * is the highlight-show cache in cfhighlightShows.
 */
public class CFNewAdapter implements CFAdapterInterface {
    private static final String TAG = CFNewAdapter.class.getSimpleName();
    /**
     * Every network call in this class goes through this connector, so it must be set before any
     * request method is called.
     */
    private CFServerConnector sc;
    /**
     * Used only to work out the registration source and sub-source.
     */
    private Context context;

    /**
     * One cache instance per adapter, shared by getHeroShow, getShowForCategory, getShow, getBuzz
     * and initHighlightShows.
     */
    private CFHighlightShows cfhighlightShows;
    private CFStreamComments commentsWorker;
    
    /**
     * CyreNo Adapter
     */
    public CFNewAdapter(){
    	
    }
    
    /**
     * CyreNo Adapter
     * @param sc
     * @param context
     */
    public CFNewAdapter(CFServerConnector sc, Context context){
    	// The inner helpers built below call back into sc, so it is assigned first.
    	this.sc = sc;
    	this.context = context;
    	
    	cfhighlightShows = new CFHighlightShows();
    	commentsWorker = new CFStreamComments();
    	
    }
    
    
    /**
     * trigger check connection to backend
     */
    @Override
    public boolean checkConnection() {
    	// Delegates entirely to the connector; no request is built here.
    	return sc.checkConnection();
    }

    
	@Override
	public CFShow getHeroShow() {
		// May trigger a highlight download when the cache is empty or older than four minutes.
		return cfhighlightShows.getHeroShow();
	}
    
    @Override
    public SearchResult search(String searchKey) {
        // Sends the term as "searchstring", the same endpoint and key that searchShow uses; this
        // variant also returns the message and success flag.
        Map<String, String> params = new HashMap<String, String>();
        params.put("searchstring", searchKey);
        
        String msg = "";
        List<CFShow> listTvShows = new ArrayList<CFShow>();
        Boolean scss = false;
        
        InputStream json = sc.makeApiCall("searchShow", params);
        JsonNode rootNode = JSONUtils.parseJson(json);
        
        JsonNode query = rootNode.path("msg");
        JsonNode result = rootNode.path("found");
        JsonNode success = rootNode.path("success");
        // The "found" array becomes the show list; a reply without it yields whatever
        // parseJsonArray makes of a missing node.
        listTvShows = JSONUtils.parseJsonArray(result, CFShow.class );
        // toString gives the JSON text of the node, so a string message keeps its surrounding
        // quotes.
        msg = query.toString();
        // asBoolean yields false when "success" is absent, so a malformed reply reads as a failed
        // search.
        scss = success.asBoolean();

        return new SearchResult(msg,listTvShows,scss);
    }

	@Override
	public List<CFShow> getShowForCategory(CategoryType categoryType) {
		Log.d(TAG, "get Shows for"+categoryType.name());
		// Served from the cache; returns null when the downloaded highlights have no entry for
		// this category.
		return cfhighlightShows.getShowForCategory(categoryType);
	}

    @Override
    public CFShow getShow(String showId) {
        // Looks the id up in the cache index, which only knows shows from the highlight download,
        // so other ids give null.
        return cfhighlightShows.getSingleShow(showId);
    }

    @Override
    public String getAbout() {
        return null;
    }

    @Override
    public List<CFComment> getShowComments(String showId, Date firstCommentDate, Date lastCommentDate, boolean autoupdate, String sessionKey) {
    	// Delegates to the comment helper, which fixes the page size at 20.
    	return commentsWorker.getShowComments(showId, firstCommentDate, lastCommentDate, autoupdate, sessionKey);
    }

    @Override
    public List<CFComment> getShowCommentsBySource(String showId, Date firstCommentDate, Date lastCommentDate, String[] chatType, boolean autoupdate, String sessionKey) {
    	// The given chat types reach the backend as an exclusion list, not an inclusion list.
    	return commentsWorker.getShowCommentsBySource(showId, firstCommentDate, lastCommentDate, chatType, autoupdate, sessionKey);
    }

    @Override
    public List<CFUserProfileBasicInfo> getRegisteredUsers() {
        return null;
    }

    @Override
    public BackendResponse register(final String email, final String password, final String name, final String avatar) {
        
    	// Email and password are always sent; source, sub-source, screen name and avatar only when
    	// non-blank, and the device is fixed to android.
    	Map<String, String> params = new HashMap<String, String>();
        params.put("email", email);
        params.put("pass", password.toString());
        String src = CFBackendUtils.resolveSourceApp(context);
        String subSrc = CFBackendUtils.resolveSubSource(context);
        if(src!=null && src.trim().length()>0) params.put("source", src);
        if(subSrc!=null && subSrc.trim().length()>0) params.put("subsource", subSrc);
        if(name!=null && name.trim().length()>0) params.put("screen_name", name);
        if(avatar!=null && avatar.trim().length()>0) params.put("avatar", avatar);
        params.put("device", "android");
        
        BackendResponse registerResponse = new BackendResponse();
     
        InputStream json = sc.makeApiCall("registration/cyreno", params);
        // The reply is read as a registration response, which the cast below depends on.
        registerResponse = JSONUtils.parseJsonObject(json, CFRegistrationResponse.class);

        // A present new_user object is taken as success and the error code is forced to 0,
        // whatever the reply carried.
        if(((CFRegistrationResponse)registerResponse).getNew_user()!=null) registerResponse.setError_code(0);
        return registerResponse;
    }

	@Override
	public int getBuzz(String showId) {
		// Reads the buzz from the cached show; the show must be among the highlights for this to
		// find it.
		return cfhighlightShows.getSingleShow(showId).getBuzz();
	}

	@Override
	public CFUser getCurrentUser(final String sessionKey) {
        // Loads the base profile first, then enriches it in place with ratings and blocked users
        // before returning it.
        CFUser user = new CFUser();
       
        Map<String, String> params = new HashMap<String, String>();
        params.put("sessionkey", sessionKey);

        InputStream json = sc.makeApiCall("getUserInfo", params);
        user = JSONUtils.parseJsonObject(json, CFUser.class);
        
        // Bundles the follow-up requests that fill the user's rated comments, rated shows and
        // blocked users maps.
        class InnerRunnable implements Runnable{
            CFUser user;
            String sessionKey;

            public InnerRunnable(CFUser user, String sessionKey){
                this.user = user;
                this.sessionKey = sessionKey;
            }

            public void run(){
            	
            	Map<String, String> params = new HashMap<String, String>();
        		params.put("sessionkey", this.sessionKey);
            	InputStream json = sc.makeApiCall("rating/comments/my", params);
            	
            	// The reply is a plain array of the user's comment ratings.
            	List<CFCommentRating> ratedCommentsList = JSONUtils.parseJsonArray(json, CFCommentRating.class);
            	
                Map<String, CFCommentRating> ratedComments = new HashMap<String, CFCommentRating>();
                // Keys by comment id; if the same comment appears twice, the later rating replaces
                // the earlier one.
                for(CFCommentRating c : ratedCommentsList){
                    ratedComments.put(c.getComment(), c);
                }
                
                List<CFShowRating> ratedShowsList = getShowRatingsFromOwnUser(this.sessionKey);
                Map<String, CFShowRating> ratedShows = new HashMap<String, CFShowRating>();
                // Keys by show id, with the same last-wins rule for duplicates.
                for(CFShowRating c : ratedShowsList){
                    ratedShows.put(c.getShow_id(), c);
                }
            	
                this.user.setRatedComments(ratedComments);
                this.user.setRatedShows(ratedShows);
                
                // Returns an empty map when the backend answers with an error code, so the user
                // always gets a map here.
                HashMap<String,CFUserProfileBasicInfo> blockedUser = getAllBlockedUser(this.sessionKey);
                this.user.setBlockedUser( blockedUser);
            }
        }


        // Calling run() rather than start() executes the runnable on the current thread, so all
        // three follow-up requests finish before this line returns.
        new Thread(new InnerRunnable(user,sessionKey)).run();
        // Set after the follow-ups so the returned user carries the key the caller passed in.
        user.setSessionKey(sessionKey);
        return user;
	}

	@Override
	public CFComment getComment(final String commentId) {
		Map<String, String> params = new HashMap<String, String>();
        params.put("id", commentId);
        
        CFComment comment = new CFComment();
        
        // Fetches one comment by id; also used by the conversation helper when it only has an id.
        InputStream json = sc.makeApiCall("comments/single", params);
        comment = JSONUtils.parseJsonObject(json, CFComment.class);
        
        return comment;
	}

	@Override
	public BackendResponse loginUser(String login, String password) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("login", login);
        params.put("pass", password);
        
        BackendResponse response = new BackendResponse();
     
        InputStream json = sc.makeApiCall("login", params);
        // Credentials go out in clear form as parameters; the reply is mapped onto a login
        // response.
        response = JSONUtils.parseJsonObject(json, CFLoginResponse.class);
        return response;
    }

	@Override
	public boolean logout() {

        // Sends no parameters, so the connector must carry whatever identifies the session.
        InputStream json = sc.makeApiCall("logout", null);
        JsonNode rootNode = JSONUtils.parseJson(json);
        // Missing or non-boolean "success" reads as false.
        return  rootNode.path("success").asBoolean();
    }

	@Override
	public Bitmap getImagePreview(String path) {
		return null;
	}

	@Override
	public HashMap<CategoryType, List<CFShow>> initHighlightShows() {
		// Returns the cached map unless it is missing or stale, in which case it downloads first.
		return cfhighlightShows.initHighlightsShowNew();
	}

	@Override
	public BackendResponse connectToTwitter(String sessionKey) {
		 Map<String, String> params = new HashMap<String, String>();
        params.put("sessionkey", sessionKey);
        RedirectResponse response = new RedirectResponse();
        // The endpoint answers either with a bare URL or with a JSON object, so the body is read
        // as text before deciding.
        InputStream json = sc.makeApiCall("twitterAuth", params);

        String jsonString = readStream(json);

        // A body starting with http is the redirect target itself; anything else is parsed as a
        // RedirectResponse, for example an error reply.
        if(jsonString.startsWith("http")){
            response.setRedirectUrl(jsonString);
        } else {
            response = JSONUtils.parseJsonObject(jsonString, RedirectResponse.class);
        }

        return response;
	}

	@Override
	public BackendResponse disconnectTwitter(String sessionKey) {
		    Map<String, String> params = new HashMap<String, String>();
		    params.put("sessionkey", sessionKey);
		    BackendResponse response = new BackendResponse(){};

	        InputStream json = sc.makeApiCall("disconnectTwitter", params);

	        // The reply is mapped onto a Twitter response type rather than the plain response.
	        response = JSONUtils.parseJsonObject(json, TWResponse.class);
	        return response;
	}

	
	/**
     * parse the response of the api call on sc.callback(url)
     * @param url
     * @return BackendSessionResponse of the login callback
     */
    @Override
    public BackendResponse loginCallback(String url){
    	BackendResponse response = new BackendResponse(){};

        // The URL is passed to the connector as-is, unlike the other calls that build an endpoint
        // and parameter map.
        InputStream json = sc.callback(url);

        // Read into a string first so its length can be logged before parsing.
        String string = readStream(json);
        Log.d(TAG,"login callback GWL response received, length "+string.length());
        response = JSONUtils.parseJsonObject(string, BackendSessionResponse.class);
        return response;
    }

	@Override
	public BackendResponse deleteAccount(String password, String sessionkey) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("pass", password);
		params.put("sessionkey", sessionkey);
       
		BackendResponse response = new BackendResponse(){};
        
        InputStream json = sc.makeApiCall("deleteAccount", params);
        // Password and session key are both required by the endpoint; the reply is parsed as a
        // plain BackendResponse.
        response = JSONUtils.parseJsonObject(json, BackendResponse.class);
        return response;
	}

	@Override
	public BackendResponse changePassword(String oldPassword, String newPassword, String sessionKey) {
		Map<String, String> params = new HashMap<String, String>();
        // The parameter names use hyphens, unlike the underscores used elsewhere.
        params.put("old-pass", oldPassword);
        params.put("new-pass", newPassword);
        params.put("sessionkey", sessionKey);
       
        BackendResponse response = new BackendResponse(){};
        
        InputStream json = sc.makeApiCall("changePass", params);
        // Maps onto the change-password response; forgotPassword reuses the same type.
        response = JSONUtils.parseJsonObject(json, ChangePasswordResponse.class);
        return response;
	}
	
	

	 @Override
	    public BackendResponse sendAvatar(Bitmap image, String sessionkey) {
	        // Returned unchanged when the image or key is missing or when the upload throws.
	        BackendResponse avaResponse = new SendAvatarResponse();

	        // An empty key skips the upload entirely, so no request is made.
	        if(image != null && sessionkey != null && sessionkey.length() > 0){
	            try {
	                // Uses the connector's dedicated image upload call rather than the parameter
	                // map path.
	                InputStream aJson = sc.makeSendAvaterApiCall("sendAvatar", image, sessionkey);
	                avaResponse = JSONUtils.parseJsonObject(aJson, SendAvatarResponse.class);
	            } catch (URISyntaxException e) {
	                e.printStackTrace();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	        return avaResponse;
	    }

	 @Override
	    public BackendResponse forgotPassword(final String email){

	        BackendResponse response = new BackendResponse(){};

	  
	        Map<String, String> params = new HashMap<String, String>();
	        // Only the email is sent; no session key, since the user is not logged in.
	        params.put("email",email);

	        InputStream json = sc.makeApiCall("forgotPassword",params);

	        // Parsed with the change-password response type, shared with changePassword.
	        response = JSONUtils.parseJsonObject(json, ChangePasswordResponse.class);
	        return response;

	    }

	@Override
	public CFConversation getConversation(CFComment comment, String sessionKey) {
		// A fresh helper per call; the given comment becomes the origin and is not refetched.
		CFConversationStream conversation = new CFConversationStream(comment);
		return conversation.getConversation(sessionKey);
	}
	
	@Override
	public CFConversation getConversation(String commentId, String sessionKey) {
		// With only an id, the helper first fetches the origin comment, costing one extra request.
		CFConversationStream conversation = new CFConversationStream(commentId);
		return conversation.getConversation(sessionKey);
	}

	@Override
	public List<CFCommentRating> getCommentRatings(String commentId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", commentId);
        
        InputStream json = sc.makeApiCall("comments/comment_ratings", params);
        
        // Returns all ratings for the comment as a list.
        return JSONUtils.parseJsonArray(json, CFCommentRating.class);
    }

	@Override
	public BackendResponse rateComment(String commentId, int rating, List<ChatSystemType> rateTargets, String sessionKey) {
		Map<String, String> params = new HashMap<String, String>();
        params.put("id", commentId);
        params.put("rating", Integer.toString(rating));
        params.put("sessionkey",sessionKey);

        // Chooses which networks to cross-post the rating to: [TW] gives "twitter", [FB] gives
        // "facebook", any two-element list gives "twitter,facebook", and an empty list sends no
        // crossrate parameter.
        String crossrateString = "";

        if(rateTargets.contains(ChatSystemType.TW) && rateTargets.size() == 1){
            crossrateString = "twitter";
        } else if(rateTargets.contains(ChatSystemType.FB) && rateTargets.size() == 1){
            crossrateString = "facebook";
        } else if(rateTargets.size() == 2){
            crossrateString = "twitter,facebook";
        }

        // Only added when a target was resolved, so the backend sees no crossrate key for
        // local-only ratings.
        if(crossrateString.length() > 0){
            params.put("crossrate", crossrateString);
        }

        BackendResponse ratingResponse = new CFRatingResponse();



        InputStream json = sc.makeApiCall("rating/comment", params);

        ratingResponse = JSONUtils.parseJsonObject(json, CFRatingResponse.class);
       
        return ratingResponse;
	
	}

	@Override
	public BackendResponse postIWatch(final String showId, final List<ChatSystemType> chatSystems, String message, final String sessionKey) {
		
		Map<String, String> params = new HashMap<String, String>();
        params.put("sessionkey", sessionKey);
        params.put("id", showId);

        // Each network flag is sent as the string "true" only when selected; unselected networks
        // send no key.
        if(chatSystems.contains(ChatSystemType.TW)) params.put("twitter", String.valueOf(true));
        if(chatSystems.contains(ChatSystemType.FB))  params.put("facebook", String.valueOf(true));

        BackendResponse result = new BackendResponse();

        InputStream json = sc.makeApiCall("iWatch", params);
        result = JSONUtils.parseJsonObject(json, IWatchPostResponse.class);
        return result;
	}

	@Override
	public BackendResponse postComment(final String text, final PostCommentType postType, final List<ChatSystemType> chatSystems, final String sessionKey, final String showId, final String commentId, List<CFRelatedUser> relatedUsers) {
		CFPostCommentResponse response = new CFPostCommentResponse();

        try {
            // A fresh mapper is used only to serialise related users.
            ObjectMapper mapper = new ObjectMapper();

            Map<String, String> params = new HashMap<String, String>();
            params.put("sessionkey", sessionKey);
            params.put("id",showId); // TV showId
            params.put("text",text);

            // Comments use "tweet_it" for Twitter, while postIWatch uses "twitter" for the same
            // choice.
            if(chatSystems.contains(ChatSystemType.TW)) params.put("tweet_it", "true");
            if(chatSystems.contains(ChatSystemType.FB)) params.put("facebook", "true");

            // Builds a JSON array by hand, for example two users give "[{...},{...}]"; an empty
            // list sends no related_users parameter.
            if(relatedUsers.size() > 0){
                String relUsersString = "[";
                for (int i = 0; i < relatedUsers.size(); i++){
                    // The last element closes the array instead of adding a comma.
                    if(i == (relatedUsers.size()-1)){ // last element
                        relUsersString += mapper.writeValueAsString(relatedUsers.get(i))+"]";
                    } else {
                        relUsersString += mapper.writeValueAsString(relatedUsers.get(i))+",";
                    }
                }

                params.put("related_users", relUsersString);
            }

            InputStream json = null;

            // NEW posts to the show; REPLY additionally needs commentId, sent as "idreply".
            if (postType.equals(PostCommentType.NEW)) {
            	Log.d(TAG,"post new comment to showId: "+showId);
                json = sc.makeApiCall("commentCreateNew", params);
            } else if (postType.equals(PostCommentType.REPLY)) {
                params.put("idreply",commentId);
                Log.d(TAG,"post reply to commentId: "+commentId);
                json = sc.makeApiCall("commentCreateReply", params);
            }
            
            // Serialisation and parse failures leave the empty response created above.
            response = JSONUtils.parseJsonObject(json, CFPostCommentResponse.class);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return response;
	}

	@Override
	public Object getUserProfile(String id, UserProfileInfoType infoType, int limit) {
		Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", id);
        // A limit of 0 or below sends no limit, leaving the size to the backend.
        if(limit > 0) params.put("limit", Integer.toString(limit));
        
        // The enum name selects the endpoint, for example BASIC_INFO gives
        // "profile/basic_info/user"; English locale keeps lower-casing stable across device
        // languages.
        String apiRequestString = infoType.name().toLowerCase(Locale.ENGLISH);
        Object result = new BackendResponse();
        InputStream json = sc.makeApiCall("profile/" + apiRequestString +"/user", params);
        
        // The caller must cast the result by infoType: single objects for the info kinds, lists
        // for check-ins, shows, followers and following.
        switch(infoType){
            case COMPLETE_INFO:
                result = JSONUtils.parseJsonObject(json, CFUserProfile.class);
                break;
            case BASIC_INFO:
            	result = JSONUtils.parseJsonObject(json, CFUserProfileBasicInfo.class);
                break;
            case STATISTICS:
            	result = JSONUtils.parseJsonObject(json, CFUserProfileStatistics.class);
                break;
            case SM_PROFILES:
            	result = JSONUtils.parseJsonObject(json, CFUserProfileSmProfiles.class);
                break;
            case LAST_CHECKINS:
            	List<CFComment> comments = new ArrayList<CFComment>();
            	result = JSONUtils.parseJsonArray(json, CFComment.class);
                break;
            case COMMENTED_SHOWS:
            	List<CFShow> shows = new ArrayList<CFShow>();
            	result = JSONUtils.parseJsonArray(json, CFShow.class);
                break;
            case SHOW_HISTORY:
            	List<CFShow> watchedShows = new ArrayList<CFShow>();
            	result = JSONUtils.parseJsonArray(json, CFShow.class);
                break;
            case FOLLOWERS:
            	List<CFUserProfileBasicInfo> followers = new ArrayList<CFUserProfileBasicInfo>();
            	result = JSONUtils.parseJsonArray(json, CFUserProfileBasicInfo.class);
                break;
            case FOLLOWING:
            	List<CFUserProfileBasicInfo> following = new ArrayList<CFUserProfileBasicInfo>();
            	result = JSONUtils.parseJsonArray(json, CFUserProfileBasicInfo.class);
                break;
            // Any other type keeps the empty BackendResponse; the request has still been sent.
            default:
                break;
        }

        return result;
	}

	@Override
	public BackendResponse deleteComment(final String commentId, final String sessionKey) {
		Map<String,String> params = new HashMap<String, String>();
        params.put("id",commentId);
        params.put("sessionkey", sessionKey);

        BackendResponse response = new BackendResponse();

        InputStream json = sc.makeApiCall("deleteComment", params);

        // The reply is read as a plain response; ownership of the comment is decided by the
        // backend from the session key.
        response = JSONUtils.parseJsonObject(json, BackendResponse.class);
        return response;
	}

	@Override
	public BackendResponse updateUserInfo(final String screenName, final String name, final String lastName, final String bio, final String sessionKey) {
		BackendResponse user = new BackendResponse();

        Map<String,String> params = new HashMap<String, String>();

        // Only non-empty fields are sent, so an empty value leaves that field unchanged rather
        // than clearing it.
        if(screenName != null && screenName.length() != 0){
            params.put("screen_name", screenName);
        }

        if(name != null && name.length() != 0){
            params.put("first_name", name);
        }

        if(lastName != null && lastName.length() != 0){
            params.put("last_name", lastName);
        }

        if(bio != null && bio.length() != 0){
            params.put("bio", bio);
        }

        params.put("sessionkey", sessionKey);

        // The session key is always in the map, so more than one entry means at least one field is
        // being changed; otherwise no request is made and an empty response comes back.
        if (params.size() > 1) {
            InputStream json = sc.makeApiCall("updateUserInfo", params);
            user = JSONUtils.parseJsonObject(json, UpdateInfoResponse.class);
        }
        return user;
	}

	@Override
	public boolean isServerAvailable() {
		// Delegates directly to the connector.
		return sc.isServerAvailable();
	}

	@Override
	public BackendResponse externalRepost(final String id, final boolean tweet_it, final boolean facebook, final String sessionKey) {
		Log.d(TAG, "external repost");
        Map<String,String> params = new HashMap<String, String>();
        params.put("id",id);
        params.put("sessionkey",sessionKey);

        // Flags are sent as "true" only when set, mirroring postComment.
        if(tweet_it) params.put("tweet_it","true");
        if(facebook) params.put("facebook","true");


        ExternalRepostResponse response = new ExternalRepostResponse();
        InputStream json = sc.makeApiCall("externalRepost", params);
        response = JSONUtils.parseJsonObject(json, ExternalRepostResponse.class);
        return response;
	}

	@Override
	public BackendResponse doTwitterAction(TwitterActionsEnum action, String id_tw, String sessionKey) {
		
		Log.d(TAG, "twitter action");
        Map<String,String> params = new HashMap<String, String>();
        // The enum name is sent as-is, so renaming an enum constant changes what the backend
        // receives.
        params.put("action",action.name());
        params.put("id_tw",id_tw);
        params.put("sessionkey",sessionKey);

        TwitterActionResponse response = new TwitterActionResponse();
        InputStream json = sc.makeApiCall("twitterAction", params);

        response = JSONUtils.parseJsonObject(json, TwitterActionResponse.class);
        return response;
	}

	@Override
	public List<CFShowRating> getShowRatingsFromOwnUser(String sessionKey) {
		Log.d(TAG, "showRating");
		Map<String,String> params = new HashMap<String, String>();
        params.put("sessionkey", sessionKey);
        List<CFShowRating> response = new ArrayList<CFShowRating>();
        // Used by getCurrentUser to fill the rated-shows map.
        InputStream json = sc.makeApiCall("rating/shows/my", params);

        return JSONUtils.parseJsonArray(json, CFShowRating.class);
	}


	@Override
	public BackendResponse rateShow(String showId, String mark, String sessionKey) {

        Log.d(TAG, "showRating");
        Map<String, String> parameter = new HashMap<String, String>();
        parameter.put("sessionkey", sessionKey);
        parameter.put("rating", mark);
        parameter.put("id", showId);

        BackendResponse response = new BackendResponse();

        InputStream json = sc.makeApiCall("rating/show", parameter);

        // The parsed reply gets its error code forced to 0, so callers see success here even if
        // the reply carried an error code.
        response = JSONUtils.parseJsonObject(json, CFShowRatingResponse.class);
        response.setError_code(0);
        return response;
	}


	@Override
	public List<CFShow> getShowDetails(String showIds) {
		Log.d(TAG, "get Single show(s) for " + showIds);

        // Adds missing brackets so the backend always gets a JSON-style list: "12,34" becomes
        // "[12,34]" and "[12" becomes "[12]".
        String s = showIds;
        if(!s.startsWith("[")) s = "[" + s;
        if(!s.endsWith("]")) s = s + "]";

        Map<String, String> parameter = new HashMap<String, String>();
        parameter.put("shows", s);

        List<CFShow> response = new ArrayList<CFShow>();

        InputStream json = sc.makeApiCall("getShowsDetails", parameter);

        
        return JSONUtils.parseJsonArray(json, CFShow.class);
}

	@Override
	public List<CFShow> searchShow(String searchKey) {
		Log.d(TAG, "searchShow");
		Map<String, String> params = new HashMap<String, String>();
        params.put("searchstring", searchKey);
        
        
        List<CFShow> response = new ArrayList<CFShow>();
        
        try {
        	// Any failure, including network or parse errors, returns the empty list rather than
        	// throwing.
        	InputStream json = sc.makeApiCall("searchShow", params);
        	
            // Only the "found" array is kept; message and success flag are dropped, unlike search.
            JsonNode node = JSONUtils.parseJsonObject(json, JsonNode.class).path("found");
            
            response = JSONUtils.parseJsonArray(node, CFShow.class);
        } catch(Exception e){
            e.printStackTrace();
        }
        
        return response;
	}

	@Override
	public List<CFUserProfileBasicInfo> searchUser(String searchKey, int offset, int length) {
		Log.d(TAG, "searchUser");
		Map<String, String> params = new HashMap<String, String>();
        params.put("user_screen_name", searchKey);
        // offset and limit page through matches; both are always sent, even when zero.
        params.put("offset", Integer.toString(offset));
        params.put("limit", Integer.toString(length));
        List<CFUserProfileBasicInfo> response = new ArrayList<CFUserProfileBasicInfo>();
        
        InputStream json = sc.makeApiCall("search/user", params);
        
        return JSONUtils.parseJsonArray(json, CFUserProfileBasicInfo.class);
	}

	@Override
	public List<CFComment> getAllMentionsOfUser(String user_id) {
		Map<String, String> parameter = new HashMap<String, String>();
        parameter.put("user_id",user_id);

        List<CFComment> response = new ArrayList<CFComment>();

        // Lists comments in which the user is mentioned, not comments the user wrote.
        InputStream json = sc.makeApiCall("comments/mentioning_user", parameter);
       
        return JSONUtils.parseJsonArray(json, CFComment.class);
	}

	@Override
	public List<CFComment> getAllCommentsForUser(String user_id) {
		Map<String, String> parameter = new HashMap<String, String>();
        parameter.put("user_id",user_id);

        List<CFComment> response = new ArrayList<CFComment>();

        InputStream json = sc.makeApiCall("comments/user", parameter);
        
        return JSONUtils.parseJsonArray(json, CFComment.class);
	}

	@Override
	public List<CFCommentRating> getAllRatedCommentsFromUser(String user_id,int vote, int limit) {
		Map<String, String> parameter = new HashMap<String, String>();
        parameter.put("user_id",user_id);

        // A positive vote asks for likes only, zero for dislikes only, and a negative vote sends
        // no filter so both kinds return.
        if(vote > 0){
            parameter.put("likes","1");
        } else if(vote == 0){
            parameter.put("likes","0");
        }

        // A limit of 0 or below sends no limit.
        if(limit > 0){
            parameter.put("limit",Integer.toString(limit));
        }

        List<CFCommentRating> response = new ArrayList<CFCommentRating>();
        
        InputStream json = sc.makeApiCall("rating/comments/user", parameter);

        return JSONUtils.parseJsonArray(json, CFCommentRating.class);
	}

	@Override
	public List<CFShowRating> getShowRatingsFromUser(String user_id, int limit) {
		Map<String, String> parameter = new HashMap<String, String>();
        parameter.put("user_id",user_id);

        // A limit of 0 or below sends no limit.
        if(limit > 0){
            parameter.put("limit",Integer.toString(limit));
        }

        List<CFShowRating> response = new ArrayList<CFShowRating>();
        InputStream json = sc.makeApiCall("rating/shows/user", parameter);

        return JSONUtils.parseJsonArray(json, CFShowRating.class);
}

	/**
	 * Reads the whole stream as text and closes it; each line, the last included, is followed by
	 * the platform line separator.
	 */
	private String readStream(InputStream is) {
		  BufferedReader in = new BufferedReader(new InputStreamReader(is));
		  StringBuffer sb = new StringBuffer("");

		  String line;
		  String NL = System.getProperty("line.separator");
		  try {
		 // A read error stops the loop and keeps whatever was read so far.
		 while ((line = in.readLine()) != null) {
		   sb.append(line + NL);
		  }
		 } catch (IOException e1) {
		  e1.printStackTrace();
		 } finally {
		  // The reader is closed in finally so the underlying stream is released even after a read
		  // error.
		  if(in != null){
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
	public BackendResponse requestActivation(String email) {
		Map<String, String> params = new HashMap<String, String>();
        params.put("email", email);
        BackendResponse response = new BackendResponse();

        InputStream json = sc.makeApiCall("requestActivation", params);
        // Asks the backend to resend the activation mail for this address.
        response = JSONUtils.parseJsonObject(json, BackendResponse.class);
        return response;
	}

	@Override
	public ChallengeResponse getChallenge() {
		ChallengeResponse response = new ChallengeResponse();

        // Sends no parameters; the challenge comes from the backend alone.
        InputStream json = sc.makeApiCall("challenge", null);
        response = JSONUtils.parseJsonObject(json, ChallengeResponse.class);
        return response;
	}

	@Override
	public BackendResponse getCurrentUserSession() {
		BackendResponse response = new CurrentSessionResponse();
        // Sends no session key, so the connector must identify the current session.
        InputStream json = sc.makeApiCall("myCurrentSession", null);
        response = JSONUtils.parseJsonObject(json, CurrentSessionResponse.class);
        return response;
	}

	@Override
	public BackendResponse loginViaGoogle(String sessionKey) {
		RedirectResponse response = new RedirectResponse();
        // Like connectToTwitter, the body may be a bare URL or a JSON object, so it is read as
        // text first; the sessionKey argument is not sent.
        InputStream json = sc.makeApiCall("google_web_login", null);
        String jsonString = readStream(json);

        if(jsonString.startsWith("http")){
            response.setRedirectUrl(jsonString);
        } else {
            response = JSONUtils.parseJsonObject(jsonString, RedirectResponse.class);
        }

        return response;
	}

	@Override
	public CFUserProfileBasicInfo blockUser(String user_id, boolean doBlock, String sessionKey) {
		
		CFUserProfileBasicInfo basicProfile = new CFUserProfileBasicInfo();
        String action;
        // The block flag picks the endpoint, "blocking/block" or "blocking/unblock".
        if(doBlock){
            action = "block";
        } else {
            action = "unblock";
        }

        Map<String, String> parameter = new HashMap<String, String>();
        parameter.put("user_id",user_id);
        parameter.put("sessionkey",sessionKey);

        InputStream json = sc.makeApiCall("blocking/"+action, parameter);
        ObjectMapper mapper = JSONUtils.getMapper();

        try {
            // findPath searches the whole tree for the first "blocked" field, so the profile may
            // be nested at any depth.
            JsonNode blockedUser = mapper.readTree(json).findPath("blocked");

            // No "blocked" field yields an empty profile rather than null.
            if(blockedUser.isMissingNode()){
                basicProfile = new CFUserProfileBasicInfo();
            } else {
                basicProfile = JSONUtils.parseJsonObject(blockedUser, CFUserProfileBasicInfo.class);
            }
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return basicProfile;
	}

	@Override
	public HashMap<String, CFUserProfileBasicInfo> getAllBlockedUser(String sessionKey) {
		// Keyed by user id; returned empty when the backend reports an error or the reply cannot
		// be read.
		HashMap<String,CFUserProfileBasicInfo> blockedUsers = new HashMap<String,CFUserProfileBasicInfo>();
        Map<String, String> parameter = new HashMap<String, String>();
        parameter.put("sessionkey",sessionKey);

        InputStream json = sc.makeApiCall("blocking/all", parameter);
        ObjectMapper mapper = JSONUtils.getMapper();

        try {
            JsonNode rootNode = mapper.readTree(json);

            // findPath looks through every descendant, so an "error-code" field anywhere in the
            // reply aborts with an empty map.
            if(!(rootNode.findPath("error-code").isMissingNode())) return blockedUsers;

            // Each child of the root holds one blocking entry whose "blocked" field is the user
            // profile.
            for (JsonNode node : rootNode) {
                JsonNode blockedUserNode = node.findPath("blocked");
                CFUserProfileBasicInfo user = mapper.readValue(blockedUserNode, CFUserProfileBasicInfo.class);
                // Entries with an empty user id are skipped; a duplicate id replaces the earlier
                // entry.
                if(user.getUser_id().length() > 0){
                    blockedUsers.put(user.getUser_id(), user);
                }
            }
        } catch(Exception e){
        	// Failure midway returns the users collected up to that point.
        	Log.error(TAG, "error getting blocked user", e);
            
        }

        return blockedUsers;
	}

	@Override
	public Map<String, List<CFTvShowContainer>> getHighlightBroadcasts() {
		HashMap<String, List<CFTvShowContainer>> tvShows = new HashMap<String, List<CFTvShowContainer>>();
        InputStream json = sc.makeApiCall("getHighlightBroadcasts", null);
        ObjectMapper mapper = JSONUtils.getMapper();

        try {
            // Each top-level field name is a category and its value an array of broadcasts, for
            // example {"a":[...]} gives one map entry "a".
            JsonNode rootNode = mapper.readTree(json);

            Iterator<Map.Entry<String,JsonNode>> it = rootNode.getFields();
            while(it.hasNext()) {
                    Map.Entry<String,JsonNode> categoryNode = (Map.Entry<String,JsonNode>)it.next();

                    List<CFTvShowContainer> showsForCategory = JSONUtils.parseJsonArray(categoryNode.getValue(), CFTvShowContainer.class);
                    tvShows.put(categoryNode.getKey(), showsForCategory);
            }
            // On a read error the method falls through and returns the entries gathered before the
            // failure.
            return tvShows;
        } catch(Exception e){
        	Log.error(TAG, "error getting highlightBroadcasts", e);
        }

        return tvShows;

	}

	@Override
	public List<CFBroadcast> getEpgBroadcasts(Date startDate, Date endDate, List<String> channels) {
		List<CFBroadcast> cfBroadcasts = new ArrayList<CFBroadcast>();

        HashMap<String, String> params = new HashMap<String, String>();

        // Both bounds are formatted with the shared backend date format.
        params.put("start_time", DateHelper.getCyrenoDateFormat().format(startDate));
        params.put("end_time", DateHelper.getCyrenoDateFormat().format(endDate));
        // Channel ids are joined with commas; an empty list sends an empty string.
        params.put("channel_ids", StringUtils.join(channels, ","));

        InputStream json = sc.makeApiCall("epg_broadcasts", params);
        
        return JSONUtils.parseJsonArray(json, CFBroadcast.class);
	}

	@Override
	public Map<String, List<CFShow>> getHighlightShows() {
		HashMap<String, List<CFShow>> shows = new HashMap<String, List<CFShow>>();
        InputStream json = sc.makeApiCall("getHighlightShows", null);
        ObjectMapper mapper = JSONUtils.getMapper();

        try {
            JsonNode rootNode = mapper.readTree(json);

            Iterator<Map.Entry<String,JsonNode>> it = rootNode.getFields();
            while(it.hasNext()) {
                    Map.Entry<String,JsonNode> categoryNode = (Map.Entry<String,JsonNode>)it.next();

                    // A category may hold an array of shows or a single show object; a single
                    // object becomes a one-element list.
                    if(categoryNode.getValue().isArray()){
            	    	List<CFShow> showsForCategory = JSONUtils.parseJsonArray(categoryNode.getValue(), CFShow.class);
            	        shows.put(categoryNode.getKey(), showsForCategory);
                    } else if(categoryNode.getValue().isObject()){
                    	List<CFShow> showsForCategory = new ArrayList<CFShow>();
                    	CFShow aShow = JSONUtils.parseJsonObject(categoryNode.getValue(), CFShow.class);
                    	showsForCategory.add(aShow);
                    	shows.put(categoryNode.getKey(), showsForCategory);
                    }
                	
            }
            return shows;
        } catch(Exception e){
        	Log.error(TAG, "error getting getHighlightShows", e);
        }
		return shows;
	}

	@Override
	public List<CFChannel> getChannels(boolean inEpg) {
		List<CFChannel> cfChannels = new ArrayList<CFChannel> ();
		
		HashMap<String, String> params = new HashMap<String, String>();
		
		// The boolean becomes "1" or "0", the only values sent for in_epg.
		if(inEpg){
			params.put("in_epg", "1");
		} else {
			params.put("in_epg", "0");
		}
		
		// Uses the connector's REST call instead of makeApiCall, unlike the other requests here.
		InputStream json = sc.makeRestApiCall("channels", params);
		return JSONUtils.parseJsonArray(json, CFChannel.class);
	}

	@Override
	public Map<String, List<CFShow>> getTvShowTipps() {
		Map<String, List<CFShow>> shows = new HashMap<String, List<CFShow>> ();
		InputStream json = sc.makeApiCall("get_show_tipps", null);
        ObjectMapper mapper = JSONUtils.getMapper();

        try {
            JsonNode rootNode = mapper.readTree(json);

            Iterator<Map.Entry<String,JsonNode>> it = rootNode.getFields();
            while(it.hasNext()) {
                    Map.Entry<String,JsonNode> categoryNode = (Map.Entry<String,JsonNode>)it.next();

                    // Same shape handling as getHighlightShows: arrays map directly, single
                    // objects become one-element lists, other values are left out.
                    if(categoryNode.getValue().isArray()){
            	    	List<CFShow> showsForCategory = JSONUtils.parseJsonArray(categoryNode.getValue(), CFShow.class);
            	        shows.put(categoryNode.getKey(), showsForCategory);
                    } else if(categoryNode.getValue().isObject()){
                    	List<CFShow> showsForCategory = new ArrayList<CFShow>();
                    	CFShow aShow = JSONUtils.parseJsonObject(categoryNode.getValue(), CFShow.class);
                    	showsForCategory.add(aShow);
                    	shows.put(categoryNode.getKey(), showsForCategory);
                    }
                	
            }
            return shows;
        } catch(Exception e){
        	Log.error(TAG, "error getting getTvShowTipps", e);
        }
		return shows;
	}
	
	/**
	 * Assembles a conversation around one comment, built either from the comment itself or from
	 * its id, which is resolved on first use.
	 */
	private class CFConversationStream {
		private CFComment mOriginComment;
		private String mCommentId;
		
		public CFConversationStream(CFComment comment){
			this.mOriginComment = comment;
			this.mCommentId = null;
		}
		
		public CFConversationStream(String commentId){
			this.mOriginComment = null;
			this.mCommentId = commentId;
		}
		
		public CFConversation getConversation(String sessionKey){
			List<CFComment> conversationComments = new ArrayList<CFComment>();
			// The fetched comment is kept, so a second call on the same helper skips the extra
			// request.
			if (this.mOriginComment == null){
				this.mOriginComment = getComment(mCommentId);
			}
			Map<String, String> params = new HashMap<String, String>();
	        // The session key is optional here; without it the conversation is requested
	        // anonymously.
	        if(sessionKey != null && sessionKey.length() > 0){
	        	params.put("sessionkey", sessionKey);
	        }
	        params.put("id", mOriginComment.getId());
	        
	        InputStream json = sc.makeApiCall("comments/conversation", params);
	        conversationComments = deserealizeConversation(json);
			CFConversation conversation = new CFConversation(conversationComments);
			return conversation;
		}
		
		/**
		 * Orders the result as replies, then the origin comment, then the comments it replied to.
		 */
		private  List<CFComment> deserealizeConversation(InputStream json) {
			CFRepliesResponse response = JSONUtils.parseJsonObject(json, CFRepliesResponse.class);
			List<CFComment> conversation = new ArrayList<CFComment>();
			try{
				// If replies is null, nothing is added; if only reply_sources is null, the list
				// holds the replies and the origin.
				conversation.addAll(response.getReplies());
				conversation.add(mOriginComment);
				conversation.addAll(response.getReply_sources());
			} catch (NullPointerException ex){
				Log.error(TAG, "deserealizeConversation error", ex);
			}
			return conversation;
		}
	}
	
	/**
	 * Fetches pages of a show's comment stream; both public methods share getComments with a page
	 * size of 20.
	 */
	private class CFStreamComments{
		
		public CFStreamComments() {
			
		}
		
	    public List<CFComment> getShowComments(String showId, Date firstCommentDate, Date lastCommentDate, boolean autoupdate, String sessionKey) {
	    	List<CFComment> comments = new ArrayList<CFComment>();
	    	// Fixed page size; callers cannot change it.
	    	int CF_DEFAULT_COMMENT_LIMIT = 20;
	    	comments = getComments(showId, firstCommentDate, lastCommentDate, CF_DEFAULT_COMMENT_LIMIT, null, autoupdate, sessionKey);
	        return comments;
	    }
	    
	    public List<CFComment> getShowCommentsBySource(String showId, Date firstCommentDate, Date lastCommentDate, String[] chatType, boolean autoupdate, String sessionKey) {
	    	List<CFComment> comments = new ArrayList<CFComment>();
	    	int CF_DEFAULT_COMMENT_LIMIT = 20;
	    	comments = getComments(showId, firstCommentDate, lastCommentDate, CF_DEFAULT_COMMENT_LIMIT, chatType, autoupdate, sessionKey);
	        return comments;
	    }
	    
		private List<CFComment> getComments(String showId, Date startTime, Date endTime, int limit, String[] source, boolean autoupdate, String sessionKey) {
			List<CFComment> commentStream = new ArrayList<CFComment>();
	        Map<String, String> params = new HashMap<String, String>();
	        
	        params.put("id", showId);
	        // A time of 0 ms means no start bound, so the key is left out.
	        if (startTime.getTime() != 0) params.put("starttime", DateHelper.getCyrenoDateFormat().format(startTime));
	        // When an end time is given, the start time is replaced by a fixed early timestamp,
	        // overriding any start set above, so the page is bounded by the end time alone.
	        if (endTime.getTime() != 0) {
	        	params.put("endtime", DateHelper.getCyrenoDateFormat().format(endTime));
	        	params.put("starttime", "1001-01-01 01:01:01");
	        }
	        if(sessionKey != null && sessionKey.length() > 0){
	             params.put("sessionkey", sessionKey);
	        }
	        
	        // Sent as a bracketed list with all spaces removed, for example {"tw","fb"} becomes
	        // "[tw,fb]".
	        if(source != null && source.length > 0) {
	        	Log.d(TAG, Arrays.toString(source));
	        	params.put("excl_source", Arrays.toString(source).replaceAll(" ", ""));
	        }
	        
	        // Marks requests made by automatic refresh; manual loads send no flag.
	        if(autoupdate) params.put("automatic","true");
	        params.put("limit", Integer.toString(limit));
	        
	        InputStream json = sc.makeApiCall("stream/show", params);
	        commentStream = deserealizeComments(json);
	        
	        return commentStream;
		}
		
		private List<CFComment> deserealizeComments(InputStream json) {
			List<CFComment> commentStream = JSONUtils.parseJsonArray(json, CFComment.class);
			
			return commentStream;
		}
	}

	/**
	 * Caches the highlight shows by category and by id; entries are considered stale once four
	 * minutes have passed since the last download.
	 */
	@Deprecated
	private class CFHighlightShows implements InitMainShows{
			/**
			 * Replaced as a whole on each download; callers get this same map, not a copy.
			 */
			HashMap<CategoryType, List<CFShow>> highlightShows;
			/**
			 * Shows are added or replaced by id on each download and never removed, so ids from
			 * earlier downloads stay findable.
			 */
			HashMap<String, CFShow> showById;
			/**
			 * Starts at 0, so the first staleness check always reports out of date.
			 */
			private long lastUpdate;
			private final long updateInterval = 4*60*1000; // 4 min in ms
			CFHighlightShows(){
				highlightShows = new HashMap<CategoryType, List<CFShow>>();
				showById = new HashMap<String, CFShow>();
			}
			
			/**
			 * Example: a download at time T is stale at T plus 240001 ms and fresh at T plus
			 * 240000 ms.
			 */
			public boolean isShowsOutOfDate(){
				long now = Calendar.getInstance().getTimeInMillis();
				return(now-lastUpdate > updateInterval);
			}
			
			public CFShow getHeroShow(){
				CFShow show;
				// Reloads when the hero list is missing, empty or stale; the non-short-circuit |
				// still evaluates the staleness check whenever the list exists.
				if(highlightShows == null || highlightShows.get(CategoryType.HERO) == null || highlightShows.get(CategoryType.HERO).isEmpty() | isShowsOutOfDate()){
					highlightShows = initHighlightsShowNew();
					// Returns the first hero show, or an empty CFShow when the hero list is empty.
					show = !highlightShows.get(CategoryType.HERO).isEmpty() ? highlightShows.get(CategoryType.HERO).get(0) : new CFShow();
				} else {
					Log.d(TAG, "Shows out of date, update now......");
					show = !highlightShows.get(CategoryType.HERO).isEmpty() ? highlightShows.get(CategoryType.HERO).get(0) : new CFShow();
				}
				return show;
			}
			
			public List<CFShow> getShowForCategory(CategoryType categoryType){
				List<CFShow> list;
				HashMap<CategoryType, List<CFShow>> h = new HashMap<CategoryType, List<CFShow>>();
				// An empty category that is still fresh goes through initHighlightsShowNew, which
				// then returns the cached map without a new request.
				if(highlightShows == null || highlightShows.get(categoryType) == null || highlightShows.get(categoryType).isEmpty() | isShowsOutOfDate()){
					highlightShows = initHighlightsShowNew();
					
					list = highlightShows.get(categoryType);
				} else {
					list = highlightShows.get(categoryType);
				}
				
					return list;
			}
			
			public HashMap<CategoryType, List<CFShow>> initHighlightsShowNew(){
				HashMap<CategoryType, List<CFShow>> highlightShows;
				// Downloads only when no map exists or the last download is older than four
				// minutes; otherwise the cached map is returned.
				if (this.highlightShows == null || isShowsOutOfDate()){
					Log.d("initHighlightShow", "init");
					highlightShows = new HashMap<CategoryType, List<CFShow>>();
					InputStream json = sc.makeApiCall("getHighlightShows", null);
					
					/**START deserealize time **/
					long start = System.currentTimeMillis();
					// The timing around this call only feeds the debug log below.
					highlightShows = JSONUtils.deserealizeHighlightShows(json);
					long end = System.currentTimeMillis();
					/**STOP deserealize time **/
					Log.d("ExTime", "deserialize new ="+(end-start));
					
					this.highlightShows = highlightShows;
					// Each show is also kept by its id for getSingleShow. The hero list holds null
					// when the reply has no hero.
					for (List<CFShow> category : highlightShows.values()) {
						for (CFShow show : category) {
							if (show != null) showById.put(show.getId(), show);
						}
					}
					// Stamped after the index is filled, so the four-minute window starts when the
					// cache is complete.
					lastUpdate = Calendar.getInstance().getTimeInMillis();
				}
				else {
					highlightShows = this.highlightShows;
				}
				return highlightShows;
			}

			public CFShow getSingleShow(String showID) {
				// Triggers a download when the cache is empty or stale, then answers from the id
				// index, which yields null for unknown ids.
				if(highlightShows.isEmpty()){
					initHighlightsShowNew();
				} else if(isShowsOutOfDate()){
					Log.d(TAG, "Shows out of date, update now......");
					initHighlightsShowNew();
				}
				
				return showById.get(showID);
			}

			@Override
			public void onShowsDownloaded(HashMap<CategoryType, ArrayList<CFShow>> shows) {
				Log.e(TAG, "shows were downloaded "+shows.size());
			}
		}

	/**
	 * Callback for a finished download, keyed by category.
	 */
	@Deprecated
    public interface InitMainShows{
		public void onShowsDownloaded(HashMap<CategoryType, ArrayList<CFShow>> shows);
	}
}
