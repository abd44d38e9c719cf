// Stand-in for the Facebook Android SDK: error of the sign-in dialog.
package com.facebook.android;

public class DialogError extends Throwable {
}
