package com.zaldefen.guess.framework.event;

/**
 * Outcome of an operation as the screens see it. ProcessStatus maps the server's result codes to
 * these.
 */
public enum OperErrorCode {
	Success,
	Unknown,
	NotLogin,
	NetNotAviable,
	NoDataFound,
	FileUpLoadFailed,
	UidNoExist,
	UidInvalid,
	UidExist,
	PasswordError,
	CellNumExist,
	VerifyCodeWrong,
	VerifyCodeExpire,
	ResultGoldNotSufficient,
	JoinNumIsOver,
	GoodIsNull,
	GoodIsRepeat,
	PayPwdWrong,
	PayInProgress,
	PayRequery
}
