package de.cyreno.android.backend;

/**
 * Abstract parent class for receivers of responses of backend methods.
 * 
 *
 * @param <T>
 */
public abstract class ResponseReceiver<T> {

	/**
	 * The response may be null even when no exception occurred.
	 */
	public abstract void receiveResponse(T response);
	
	/**
	 * In case an exception is thrown either on invoking the backend method with the request or in the
	 * attempt to couple the the result out of the response, the exception will be handed here. Be aware
	 * that you will be called in any case which means that one from onException or receiveResponse will
	 * be called. Also for edgy usecases like the recieveresult returns without any exception and
	 * returns null you wanna understand why your result is null.
	 * 
	 * @param ex
	 */
	public abstract void onException(Exception ex);

}
