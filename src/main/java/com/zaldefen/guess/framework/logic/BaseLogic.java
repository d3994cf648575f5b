package com.zaldefen.guess.framework.logic;

import com.zaldefen.guess.framework.event.EventArgs;
import com.zaldefen.guess.framework.event.EventListener;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.event.StatusEventArgs;

/**
 * Base of the logics. A logic runs processes and hands their outcome to a listener as an event;
 * LogicFactory creates each logic once through its Factory.
 */
public abstract class BaseLogic {

	public interface Factory {
		BaseLogic create();
	}

	protected void fireEvent(EventListener listener, EventArgs args) {
		if (listener != null) {
			listener.onEvent(null, args);
		}
	}

	protected void fireStatusEvent(EventListener listener, OperErrorCode errCode) {
		fireEvent(listener, new StatusEventArgs(errCode));
	}
}
