/*
 * Turns the two label requests into process runs. Each method builds a process, runs it, and on
 * response converts the process status into an OperErrorCode that the listener receives; reading
 * labels also hands over the list the process parsed.
 */
package com.zaldefen.guess.business.user.logic;

import com.zaldefen.guess.business.common.module.LabelType;
import com.zaldefen.guess.business.common.protocol.ProcessStatus;
import com.zaldefen.guess.business.user.logic.event.LabelEventArgs;
import com.zaldefen.guess.business.user.protocol.GetUserLabelProcess;
import com.zaldefen.guess.business.user.protocol.SaveUserLabelProcess;
import com.zaldefen.guess.framework.event.EventListener;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.logic.BaseLogic;
import com.zaldefen.guess.framework.protocol.ResponseListener;

import java.util.List;

/**
 * Wraps the user's label requests. Each result reaches the listener as a LabelEventArgs.
 */
public class LabelLogic extends BaseLogic {
	/**
	 * Each create call returns a new LabelLogic.
	 */
	public static class Factory implements BaseLogic.Factory {
		@Override
		public BaseLogic create() {
			return new LabelLogic();
		}
	}

	public void getUserLabel(final EventListener listener) {
		final GetUserLabelProcess process = new GetUserLabelProcess();
		process.run(new ResponseListener() {
			@Override
			public void onResponse(String requestId) {
				OperErrorCode errorCode = ProcessStatus.convertFromStatus(process.getStatus());
				LabelEventArgs args = new LabelEventArgs(errorCode);
				// The labels are set whatever the error code, so a listener should check the code
				// before using them.
				args.setLabel(process.getLabels());
				fireEvent(listener, args);
			}
		});
	}

	public void saveUserLabel(List<LabelType> labels, final EventListener listener) {
		final SaveUserLabelProcess process = new SaveUserLabelProcess();
		process.setLabels(labels);
		process.run(new ResponseListener() {
			@Override
			public void onResponse(String requestId) {
				OperErrorCode errorCode = ProcessStatus.convertFromStatus(process.getStatus());
				// Only the error code comes back; the saved labels are not sent back in the event.
				fireEvent(listener, new LabelEventArgs(errorCode));
			}
		});
	}
}
