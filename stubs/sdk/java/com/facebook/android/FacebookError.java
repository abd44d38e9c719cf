// Stand-in for the Facebook Android SDK: error reported by the sign-in service.
package com.facebook.android;

public class FacebookError extends RuntimeException {
}
