package com.zaldefen.guess.business.user.logic.event;

import com.zaldefen.guess.business.common.module.LabelType;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.event.StatusEventArgs;

import java.util.ArrayList;

/**
 * The outcome of a label operation: the error code and, for a query, the labels (null unless
 * set).
 */
public class LabelEventArgs extends StatusEventArgs {

	private ArrayList<LabelType> label = null;

	public LabelEventArgs(OperErrorCode errCode) {
		super(errCode);
	}

	@Override
	public OperErrorCode getErrCode() {
		return super.getErrCode();
	}

	public ArrayList<LabelType> getLabel() {
		return label;
	}

	public void setLabel(ArrayList<LabelType> label) {
		this.label = label;
	}
}
