/*
 * Stateless static helpers for trimming and parsing text, converting between dp and pixels,
 * checking emails and hashing a challenge with a session key into a hex one-time password.
 */
package de.melvono.cyreno.core.backend;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Patterns;

import de.melvono.cyreno.core.Log;
import de.melvono.cyreno.core.data.CFRelatedUser;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CFUtils {

	private static final String TAG = CFUtils.class.getSimpleName();
	private static final int defaultShortenLength = 15;

	/**
	 * Kuerzt einen String an der uebergebenen Laenge auf
	 */
	public static String shortenString(String longString, int length, String shortenedIndicator) {
		// Example: "Hallo schöne Welt" with length 10: index 9 is not a word boundary, the
		// preceding boundary is 6, so "Hallo" plus the indicator is returned. If the computed end
		// is negative, the catch keeps the first 15 characters instead.
		try {
			if (longString != null && longString.length() > length) {

				BreakIterator bi = BreakIterator.getWordInstance(Locale.GERMAN);
				bi.setText(longString.toString());

				if (bi.isBoundary(length - 1)) {
					longString = longString.substring(0, length - 2) + shortenedIndicator;
				} else {
					int preceding = bi.preceding(length - 1);
					longString = longString.substring(0, preceding - 1) + shortenedIndicator;
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.toString());
			if (longString.length() > defaultShortenLength) {
				longString = longString.substring(0, defaultShortenLength) + shortenedIndicator;
			}
		}
		return longString;
	}

	/**
	 * This method converts dp unit to equivalent pixels, depending on device
	 * density.
	 */

	public static float convertDpToPixel(float dp, Context context) {

		Resources resources = context.getResources();

		DisplayMetrics metrics = resources.getDisplayMetrics();

		// Scales by densityDpi over the 160 dpi baseline: at 240 dpi the factor is 1.5, so 10 dp
		// becomes 15 px.
		float px = dp * (metrics.densityDpi / 160f);

		return px;

	}

	public static float convertPixelsToDp(float px, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Inverse of convertDpToPixel: at 240 dpi, 15 px becomes 10 dp.
		float dp = px / (metrics.densityDpi / 160f);
		return dp;
	}

	public static List<String> findUserMentions(String text, List<CFRelatedUser> mReferredUsers){
		// Matches "@" followed by ASCII letters, digits, underscore, ß or lowercase äöü; the
		// substring drops the "@", so "hi @anna_b!" yields "anna_b".
		Pattern pattern = Pattern.compile("(@[a-zA-Z0-9_ßäöü]+)");
		Matcher m = pattern.matcher(text);
		ArrayList<String> mentions = new ArrayList<String>();
		while(m.find()){
			String s = text.substring(m.start()+1, m.end());
			mentions.add(s);
		}
		return mentions;
	}

	public final static boolean isValidEmail(CharSequence target) {
		boolean result = false;
		try {
			// A null target throws inside matcher and is caught, giving false.
			result = Patterns.EMAIL_ADDRESS.matcher(target).matches();
		} catch (NullPointerException e) {
		}
		return result;
	}

	public static final String calculateOneTimePassword(String challenge,
			String sessionkey) {
		String onetimePassword = null;

		// The fixed middle string is part of the hash input, so changing it changes every password
		// produced.
		String key = challenge + "SECRET_PLACEHOLDER" + sessionkey;

		MessageDigest md;
		byte[] sha1hash;
		try {
			md = MessageDigest.getInstance("SHA-1");
			md.reset();
			md.update(key.getBytes("UTF-8"));
			// SHA-1 gives 20 bytes, so the password is 40 lowercase hex characters; either caught
			// exception leaves it null.
			sha1hash = md.digest();

			onetimePassword = byteToHex(sha1hash);

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}

		return onetimePassword;
	}

	private static String byteToHex(final byte[] hash) {
		Formatter formatter = new Formatter();
		String result = null;
		for (byte b : hash) {
			// %02x on a byte prints its unsigned two-digit form, so negative bytes never widen;
			// result is rewritten each pass, so an empty array returns null.
			formatter.format("%02x", b);
			result = formatter.toString();
		}
		formatter.close();
		return result;
	}

	public static String extractYoutubeIDFromURL(String youtubeURL){
		String id = "";
		// Any text without "youtube" returns an empty id at once.
		if(!youtubeURL.contains("youtube")){
			id = "";
			return id;
		}
		// Using substring to extract the video id
		try {
			// Takes the text between the first "v/" and the first "?"; without a "?" the substring
			// throws and the empty id is returned.
			id = youtubeURL.indexOf("v/") < 0 ? "" : youtubeURL.substring(youtubeURL.indexOf("v/") + 2, youtubeURL.indexOf("?"));
		} catch (Exception e) {
			// Don't do anything
		}
		return id;
	}



}
