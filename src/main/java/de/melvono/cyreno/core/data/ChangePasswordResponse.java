package de.melvono.cyreno.core.data;

/**
 * Reply to "changePass" and "forgotPassword"; only error code and message are read.
 */
public class ChangePasswordResponse extends BackendResponse {
}
