// Stand-in for the QQ SDK's QQToken: the QQ session handed to UserInfo, holding QQ's sign-in answer.
package com.tencent.connect.auth;

import org.json.JSONObject;

public class QQToken {
	/** QQ's answer to the sign-in, or null before one. */
	public JSONObject answer;
}
