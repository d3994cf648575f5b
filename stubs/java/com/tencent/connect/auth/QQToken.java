// Stand-in for the QQ SDK's QQToken: the QQ session handed to UserInfo.
package com.tencent.connect.auth;

public class QQToken {
}
