package de.melvono.cyreno.core.data;

/**
 * Reply to "updateUserInfo"; only the error code is read.
 */
public class UpdateInfoResponse extends BackendResponse {
}
