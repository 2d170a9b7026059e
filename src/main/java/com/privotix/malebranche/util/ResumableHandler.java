/*
 * Handler that can be paused. While paused, it buffers copies of the messages the subclass accepts
 * through onStoreMessage and drops the rest. resume re-sends buffered messages in arrival order;
 * when not paused, messages go straight to processMessage.
 */
package com.privotix.malebranche.util;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public abstract class ResumableHandler extends Handler {

	private boolean paused;
	protected final List<Message> messageQueue = new ArrayList<Message>();
	
	public final void resume() {
		paused = false;
		while (messageQueue.size() > 0) {
			final Message message = messageQueue.get(0);
			messageQueue.remove(0);
			// Re-sent messages pass through handleMessage again, so a pause before their delivery
			// buffers them anew.
			sendMessage(message);
		}
	}
	
	public final void pause() {
		paused = true;
	}
	
	@Override
	public void handleMessage(final Message message) {
		if (paused) {
			if (onStoreMessage(message)) {
				// A copy is stored because the Looper recycles the original Message once
				// handleMessage returns.
				final Message messageCopy = new Message();
				messageCopy.copyFrom(message);
				messageQueue.add(messageCopy);
			}
		} else {
			processMessage(message);
		}
	}
	
	protected abstract boolean onStoreMessage(final Message message);
	protected abstract void processMessage(final Message message);
	
}
