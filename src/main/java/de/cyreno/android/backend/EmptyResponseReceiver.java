/*
 * Discards every response and every exception passed to it.
 */
package de.cyreno.android.backend;

public class EmptyResponseReceiver<T> extends ResponseReceiver<T> {

	@Override
	public void receiveResponse(T response) {}

	@Override
	public void onException(Exception ex) {}

}
