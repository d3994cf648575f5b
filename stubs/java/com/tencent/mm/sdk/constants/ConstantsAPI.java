// Stand-in for the WeChat SDK's ConstantsAPI: the type of a payment answer (the sign-in answer is 1).
package com.tencent.mm.sdk.constants;

public final class ConstantsAPI {
	public static final int COMMAND_PAY_BY_WX = 2;
}
