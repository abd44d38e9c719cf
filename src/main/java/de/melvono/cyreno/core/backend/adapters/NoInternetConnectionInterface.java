/*
 * Single callback that lets a caller have the app show its no-connection activity.
 */
package de.melvono.cyreno.core.backend.adapters;

public interface NoInternetConnectionInterface{
	
	public void showNoConnectionActivity();

}
