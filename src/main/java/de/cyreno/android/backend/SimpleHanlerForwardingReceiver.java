package de.cyreno.android.backend;

import android.os.Handler;
import android.os.Message;

/**
 * This is a special receiver which forwards the result to an messagehandler, which cen the process
 * the result in the corresponding thread an. handler.
 * 
 *
 * @param <T>
 */
public class SimpleHanlerForwardingReceiver<T> extends ResponseReceiver<T> {

	/**
	 * Success and failure share the same what code. Handlers tell them apart by arg1: 0 for a
	 * result in obj, 1 for an exception in obj.
	 */
	private Handler handler;
	private int respCode;

	public SimpleHanlerForwardingReceiver(Handler handler, int respCode) {
		this.handler = handler;
		this.respCode = respCode;
		
	}

	/**
	 * arg1 keeps its obtained default of 0 here.
	 */
	@Override
	public void receiveResponse(T response) {
		Message message = handler.obtainMessage(respCode);
		message.obj = response;
		handler.sendMessage(message);
	}

	@Override
	public void onException(Exception ex) {
		Message message = handler.obtainMessage(respCode);
		// Marks obj as an Exception, not a result.
		message.arg1 = 1;
		message.obj = ex;
		handler.sendMessage(message);
	}

}
