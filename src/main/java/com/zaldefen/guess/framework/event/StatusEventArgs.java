package com.zaldefen.guess.framework.event;

/**
 * An event that carries the outcome of an operation.
 */
public class StatusEventArgs extends EventArgs {
	private OperErrorCode errCode;

	public StatusEventArgs(OperErrorCode errCode) {
		this.errCode = errCode;
	}

	public OperErrorCode getErrCode() {
		return errCode;
	}
}
