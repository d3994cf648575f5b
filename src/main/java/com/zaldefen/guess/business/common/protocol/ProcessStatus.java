package com.zaldefen.guess.business.common.protocol;

import com.zaldefen.guess.framework.event.OperErrorCode;

/**
 * The one table from the server's result_code to a process's Status and to the OperErrorCode the
 * screens check. The stand-in server answers with these codes.
 *
 * <pre>
 * code  Status                OperErrorCode
 *   0   Success               Success
 *  -1   ErrNetwork            NetNotAviable   (no answer: set by BaseProcess, never sent)
 *   1   ErrUnkown             Unknown         (also every code not in this table)
 *   2   ErrLoginTimeOut       NotLogin        (no session, or it ended)
 *   3   InfoNoData            NoDataFound
 *   4   ErrUidNoExist         UidNoExist
 *   5   ErrUidInvalid         UidInvalid
 *   6   ErrPassword           PasswordError
 *   7   ErrUidExist           UidExist        (account or nickname taken)
 *   8   ErrCellNumExist       CellNumExist
 *   9   ErrVerifyCodeWrong    VerifyCodeWrong
 *  10   ErrVerifyCodeExpire   VerifyCodeExpire
 *  11   ErrGoldNotSufficient  ResultGoldNotSufficient
 *  12   ErrJoinNumIsOver      JoinNumIsOver
 *  13   ErrGoodIsNull         GoodIsNull      (sold out)
 *  14   ErrGoodIsRepeat       GoodIsRepeat    (not to be bought again)
 *  15   ErrPayPwdWrong        PayPwdWrong
 *  16   PayInProgress         PayInProgress
 *  17   PayRequery            PayRequery
 * </pre>
 */
public class ProcessStatus {

	public enum Status {
		Success(0, OperErrorCode.Success),
		ErrNetwork(-1, OperErrorCode.NetNotAviable),
		ErrUnkown(1, OperErrorCode.Unknown),
		ErrLoginTimeOut(2, OperErrorCode.NotLogin),
		InfoNoData(3, OperErrorCode.NoDataFound),
		ErrUidNoExist(4, OperErrorCode.UidNoExist),
		ErrUidInvalid(5, OperErrorCode.UidInvalid),
		ErrPassword(6, OperErrorCode.PasswordError),
		ErrUidExist(7, OperErrorCode.UidExist),
		ErrCellNumExist(8, OperErrorCode.CellNumExist),
		ErrVerifyCodeWrong(9, OperErrorCode.VerifyCodeWrong),
		ErrVerifyCodeExpire(10, OperErrorCode.VerifyCodeExpire),
		ErrGoldNotSufficient(11, OperErrorCode.ResultGoldNotSufficient),
		ErrJoinNumIsOver(12, OperErrorCode.JoinNumIsOver),
		ErrGoodIsNull(13, OperErrorCode.GoodIsNull),
		ErrGoodIsRepeat(14, OperErrorCode.GoodIsRepeat),
		ErrPayPwdWrong(15, OperErrorCode.PayPwdWrong),
		PayInProgress(16, OperErrorCode.PayInProgress),
		PayRequery(17, OperErrorCode.PayRequery);

		public final int code;
		private final OperErrorCode errCode;

		Status(int code, OperErrorCode errCode) {
			this.code = code;
			this.errCode = errCode;
		}
	}

	public static Status fromCode(int resultCode) {
		for (Status status : Status.values()) {
			if (status.code == resultCode) {
				return status;
			}
		}
		return Status.ErrUnkown;
	}

	public static OperErrorCode convertFromStatus(Status status) {
		return status.errCode;
	}
}
