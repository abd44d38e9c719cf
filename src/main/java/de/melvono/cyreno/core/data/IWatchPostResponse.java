package de.melvono.cyreno.core.data;

/**
 * Reply to "iWatch"; only the error code is read.
 */
public class IWatchPostResponse extends BackendResponse {
}
