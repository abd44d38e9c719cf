package de.melvono.cyreno.core.data;

/**
 * Reply to "login": the session key and error code that BackendSessionResponse already reads.
 */
public class CFLoginResponse extends BackendSessionResponse {
}
