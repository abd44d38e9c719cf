/*
 * Base type whose Jackson any-setter logs each unrecognised JSON property at debug level, tagged
 * with the concrete class name.
 */
package de.melvono.cyreno.core.data;

import de.melvono.cyreno.core.Log;

import org.codehaus.jackson.annotate.JsonAnySetter;

public class CFDataEntity {

	@JsonAnySetter
	public void handleUnknown(String key, Object value) {
		Log.d("Unknown property while parsing " + getClass().getSimpleName(), key);
	}
}
