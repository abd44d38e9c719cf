// Stand-in for the Facebook Android SDK (sign-in service): authorize() signs in at once with a made-up access token.
package com.facebook.android;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.UUID;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Facebook {

	// Shared by all instances, so a logout through any instance ends the session.
	private static volatile String accessToken;

	public static interface DialogListener {
		void onComplete(Bundle values);
		void onFacebookError(FacebookError e);
		void onError(DialogError e);
		void onCancel();
	}

	public Facebook(String appId) {
	}

	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		accessToken = UUID.randomUUID().toString().replace("-", "");
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		listener.onComplete(values);
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public String getAccessToken() {
		return accessToken;
	}

	/** Answers the signed-in user as JSON; the "id" follows from the access token. */
	public String request(String graphPath) throws MalformedURLException, IOException {
		String token = accessToken;
		if (token == null) {
			throw new IOException("not signed in");
		}
		return "{\"id\":\"" + (token.hashCode() & 0xffffffffL) + "\"}";
	}

	public void logout(Context context) throws MalformedURLException, IOException {
		accessToken = null;
	}
}
