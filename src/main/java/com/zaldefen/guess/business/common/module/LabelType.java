/*
 * Holds one label's id and name as a Serializable bean; each getter returns its field as last set,
 * and the field stays null until its setter runs.
 */
package com.zaldefen.guess.business.common.module;

import java.io.Serializable;

/**
 * A label that a user can pick.
 */
public class LabelType implements Serializable {

	private String labelId;
	private String labelName;

	public String getLabelId() {
		return labelId;
	}

	public void setLabelId(String labelId) {
		this.labelId = labelId;
	}

	public String getLabelName() {
		return labelName;
	}

	public void setLabelName(String labelName) {
		this.labelName = labelName;
	}
}
