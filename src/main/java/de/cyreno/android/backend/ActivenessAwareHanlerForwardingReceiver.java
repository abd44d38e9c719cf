package de.cyreno.android.backend;

import android.os.Message;

/**
 * This is very special handler used when is important to no sent the result of the backend query
 * when the queirymaker has given up on it in the meatime (e.g. Activity in background) or you might
 * get shit.
 * 
 *
 * @param <T>
 */
public class ActivenessAwareHanlerForwardingReceiver<T> extends ResponseReceiver<T> {

	private InactivableHandler handler;
	private int respCode;

	/**
	 * Use this where the response must not reach a handler whose owner has stopped listening.
	 */
	public ActivenessAwareHanlerForwardingReceiver(InactivableHandler handler, int respCode) {
		this.handler = handler;
		this.respCode = respCode;

	}

	@Override
	public void receiveResponse(T response) {
		// While the handler is inactive, the response is dropped and nothing is queued for later.
		if (handler.isActive()) {
			Message message = handler.obtainMessage(respCode);
			message.obj = response;
			handler.sendMessage(message);
		}

	}

	/**
	 * Exceptions are never passed to the handler.
	 */
	@Override
	public void onException(Exception ex) {
	}
}
