/*
 * Handles Facebook-based sign-up and logout. registerViaFacebook sends the Facebook profile id and
 * access token, along with the app's source, subsource and a fixed device value, to the backend's
 * fbLogin call through the shared CFServerConnector, then maps the JSON reply onto an FBResponse
 * with Jackson. facebookLogout builds a Facebook SDK client from the app id string resource and
 * logs it out with the stored Context. The comment, reply, I-watch and comment-lookup methods
 * return false or null without making any request.
 */
package de.melvono.cyreno.core.backend.adapters;

import android.content.Context;

import com.facebook.android.Facebook;

import de.melvono.cyreno.core.R;
import de.melvono.cyreno.core.backend.CFBackendUtils;
import de.melvono.cyreno.core.backend.CFServerConnector;
import de.melvono.cyreno.core.data.BackendResponse;
import de.melvono.cyreno.core.data.CFComment;
import de.melvono.cyreno.core.data.FBResponse;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class FBAdapter implements FBAdapterInterface{
	
	@SuppressWarnings("unused")
	private static final String TAG = FBAdapter.class.getSimpleName();
	
	/**
	 * Connector supplied by the caller and used for the fbLogin request.
	 */
	private CFServerConnector sc;
	
	private ObjectMapper mapper;
	
	private Context context;
	
	private NoInternetConnectionInterface mNoConnectionHandler;
	
	public FBAdapter(Context context, CFServerConnector connector, NoInternetConnectionInterface mNoConnectionHandler) {
		this.context = context;
		this.mNoConnectionHandler = mNoConnectionHandler;
		this.sc = connector;
		
		this.mapper = new ObjectMapper();
	}
	
	public BackendResponse registerViaFacebook(String profile_id, String accessToken) {
		
		Map<String, String> parameters = new HashMap<String, String>();  

		parameters.put("profile_id", profile_id);
		parameters.put("access_token", accessToken); 
		
		// Source and subsource are read from the app context, and each is sent only when it is
		// non-null and not blank.
		String src = CFBackendUtils.resolveSourceApp(context);
		String subsrc = CFBackendUtils.resolveSubSource(context);
		
		if (src != null && src.trim().length() > 0){
			parameters.put("source", src);
		}
		
		if (subsrc != null && subsrc.trim().length() > 0) {
			parameters.put("subsource", subsrc);
		}
		
		parameters.put("device", "android");
		
		// Starts as an empty FBResponse with error code -1. If the call or the parsing throws, this
		// object is returned, never null.
		FBResponse response = new FBResponse();
		response.setError_code(-1);

		InputStream stream;
		try {
			stream = sc.makeApiCall("fbLogin", parameters);
			// An anonymous TypeReference subclass keeps the FBResponse type available at runtime
			// for Jackson.
			TypeReference<FBResponse> typeRef = new TypeReference<FBResponse>() {
			};
			response = mapper.readValue(stream, typeRef);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return response;
	}

	@Override
	public boolean postComment(CFComment comment) {
		return false;
	}

	@Override
	public boolean replyToComment(CFComment comment, String comment_id) {
		return false;
	}

	@Override
	public boolean postIWatch(String showid) {
		
		return false;
	}

	@Override
	public List<CFComment> getShowCommentsBySource(String show_id) {
		return null;
	}
	
	public void facebookLogout(){
		
		Facebook fb = new Facebook(context.getResources().getString(R.string.facebook_app_id));
		try {
			// Logout errors are printed and swallowed, so the method returns normally whether or
			// not logout succeeded.
			fb.logout(context);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	


}
