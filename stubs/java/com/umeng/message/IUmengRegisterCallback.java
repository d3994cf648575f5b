// Stand-in for the Umeng push SDK's IUmengRegisterCallback: told the registration id once registered.
package com.umeng.message;

public interface IUmengRegisterCallback {
	void onRegistered(String registrationId);
}
