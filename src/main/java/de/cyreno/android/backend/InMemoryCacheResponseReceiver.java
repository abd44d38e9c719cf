/*
 * Wraps another receiver and forwards responses and exceptions to it unchanged, while also storing
 * each successful response as a soft reference in a shared array under a fixed key.
 */
package de.cyreno.android.backend;

import android.util.SparseArray;

import java.lang.ref.SoftReference;

public class InMemoryCacheResponseReceiver<T> extends ResponseReceiver<T> {

	private ResponseReceiver<T> receiver;
	private int interceptKey;
	private SparseArray<SoftReference<T>> interceptArray;

	public InMemoryCacheResponseReceiver(ResponseReceiver<T> receiver, int interceptKey,
			SparseArray<SoftReference<T>> interceptArray) {
		this.receiver = receiver;
		this.interceptKey = interceptKey;
		this.interceptArray = interceptArray;
	}

	@Override
	public void receiveResponse(T response) {
		receiver.receiveResponse(response);
		// Stored only after the inner receiver has been given the response; exceptions are never
		// stored, so a failed call leaves any earlier entry for this key as it was.
		interceptArray.put(interceptKey, new SoftReference<T>(response));
	}

	@Override
	public void onException(Exception ex) {
		receiver.onException(ex);
	}

}
