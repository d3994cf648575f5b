// Stand-in for the WeChat SDK's ConstantsAPI: the types of a share answer and a payment answer (the sign-in answer is 1).
package com.tencent.mm.sdk.constants;

public final class ConstantsAPI {
	public static final int COMMAND_SENDMESSAGE_TO_WX = 2;
	public static final int COMMAND_PAY_BY_WX = 3;
}
