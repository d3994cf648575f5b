/*
 * Turns account, friend, address, wallet and payment calls into server requests. Each method sets
 * up a new process object and runs it; the ResponseListener built for that process converts its
 * status into an OperErrorCode and fires one event to the caller's listener, often with data the
 * process parsed. Requests whose bodies are encrypted go through runWithPublicKey, which first
 * fetches the server key into Cache when it is missing. Login, third-party login and registration
 * share loginResponse, which records the account in the cached user so loginWithCache can replay
 * it. The login flag in Cache is set by login and thirdLogin and cleared by a successful logout.
 */
package com.zaldefen.guess.business.user.logic;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.zaldefen.guess.business.common.cache.Cache;
import com.zaldefen.guess.business.common.logic.LogicFactory;
import com.zaldefen.guess.business.common.module.Address;
import com.zaldefen.guess.business.common.module.FriendGroup;
import com.zaldefen.guess.business.common.module.GuessPrice;
import com.zaldefen.guess.business.common.module.PayRequest;
import com.zaldefen.guess.business.common.module.ShoppingLog;
import com.zaldefen.guess.business.common.module.User;
import com.zaldefen.guess.business.common.module.UserSearchEntity;
import com.zaldefen.guess.business.common.module.UserUpgrade;
import com.zaldefen.guess.business.common.protocol.ProcessStatus;
import com.zaldefen.guess.business.common.protocol.ThirdPartyPayConfirmProcess;
import com.zaldefen.guess.business.common.protocol.ThirdPartyPayProcess;
import com.zaldefen.guess.business.guess.logic.GuessLogic;
import com.zaldefen.guess.business.guess.logic.event.GuessEventArgs;
import com.zaldefen.guess.business.user.logic.event.UserEventArgs;
import com.zaldefen.guess.business.user.protocol.AddFriendGroupProcess;
import com.zaldefen.guess.business.user.protocol.AddFriendToGroupProcess;
import com.zaldefen.guess.business.user.protocol.AddNewAddressProcess;
import com.zaldefen.guess.business.user.protocol.ApplyForFriendProcess;
import com.zaldefen.guess.business.user.protocol.ApplyUpgradeProcess;
import com.zaldefen.guess.business.user.protocol.BlackFriendProcess;
import com.zaldefen.guess.business.user.protocol.ConcernVipProcess;
import com.zaldefen.guess.business.user.protocol.ConfirmFriendProcess;
import com.zaldefen.guess.business.user.protocol.DefaultAddressProcess;
import com.zaldefen.guess.business.user.protocol.DeleteAddressProcess;
import com.zaldefen.guess.business.user.protocol.DeleteFriendApplyProcess;
import com.zaldefen.guess.business.user.protocol.DeleteFriendFromGroupProcess;
import com.zaldefen.guess.business.user.protocol.DeleteFriendGroupProcess;
import com.zaldefen.guess.business.user.protocol.DeleteFriendProcess;
import com.zaldefen.guess.business.user.protocol.ForgetPasswordProcess;
import com.zaldefen.guess.business.user.protocol.GetAddressProcess;
import com.zaldefen.guess.business.user.protocol.GetAssetProcess;
import com.zaldefen.guess.business.user.protocol.GetBonusHistoryProcess;
import com.zaldefen.guess.business.user.protocol.GetFollowerOrFansProcess;
import com.zaldefen.guess.business.user.protocol.GetFriendApplyListProcess;
import com.zaldefen.guess.business.user.protocol.GetFriendFromPhoneProcess;
import com.zaldefen.guess.business.user.protocol.GetFriendGroupProcess;
import com.zaldefen.guess.business.user.protocol.GetFriendProcess;
import com.zaldefen.guess.business.user.protocol.GetOthersInfoProcess;
import com.zaldefen.guess.business.user.protocol.GetPublicKeyProcess;
import com.zaldefen.guess.business.user.protocol.GetShoppingLogProcess;
import com.zaldefen.guess.business.user.protocol.GetUserBenefitProcess;
import com.zaldefen.guess.business.user.protocol.GetUserOwnInfoProcess;
import com.zaldefen.guess.business.user.protocol.InitUserInfoProcess;
import com.zaldefen.guess.business.user.protocol.InviteFriendProcess;
import com.zaldefen.guess.business.user.protocol.LoginProcess;
import com.zaldefen.guess.business.user.protocol.LogoutProcess;
import com.zaldefen.guess.business.user.protocol.SetPaymentPasswordProcess;
import com.zaldefen.guess.business.user.protocol.ThirdLoginProcess;
import com.zaldefen.guess.business.user.protocol.UnconcernVipProcess;
import com.zaldefen.guess.business.user.protocol.UpdateGroupNameProcess;
import com.zaldefen.guess.business.user.protocol.UpdateUserInfoProcess;
import com.zaldefen.guess.business.user.protocol.UserBenefitPriceListProcess;
import com.zaldefen.guess.business.user.protocol.UserRegisterProcess;
import com.zaldefen.guess.business.user.protocol.VerifyCodeValidProcess;
import com.zaldefen.guess.business.user.protocol.VerifyPayPwdProcess;
import com.zaldefen.guess.business.user.protocol.VerifyPhoneProcess;
import com.zaldefen.guess.framework.event.EventArgs;
import com.zaldefen.guess.framework.event.EventId;
import com.zaldefen.guess.framework.event.EventListener;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.event.StatusEventArgs;
import com.zaldefen.guess.framework.logic.BaseLogic;
import com.zaldefen.guess.framework.protocol.BaseProcess;
import com.zaldefen.guess.framework.protocol.ResponseListener;

import java.util.List;

/**
 * Wraps the account, friend, address, wallet and payment requests. Every result reaches the
 * listener as a UserEventArgs whose error code comes from ProcessStatus, so callers may read it as
 * a StatusEventArgs or a UserEventArgs.
 */
public class UserLogic extends BaseLogic {
	/**
	 * Each create call returns a new UserLogic; the class keeps no instance state, and what calls
	 * share lives in Cache.
	 */
	public static class Factory implements BaseLogic.Factory {
		@Override
		public BaseLogic create() {
			return new UserLogic();
		}
	}

	/**
	 * Login mode of an account-and-password login; a third-party login keeps its type (0 WeChat,
	 * 1 Weibo, 2 QQ) as the mode and its open id as the user name.
	 */
	private static final int LOGIN_MODE_ACCOUNT = -1;

	/**
	 * Answers with the bare error code of the finished process.
	 */
	private ResponseListener statusResponse(final BaseProcess process, final EventListener listener) {
		// The listener reads the status of the very process passed in, so that process must be the
		// one that is run; the event carries only the code, no data.
		return new ResponseListener() {
			@Override
			public void onResponse(String requestId) {
				OperErrorCode errorCode = ProcessStatus.convertFromStatus(process.getStatus());
				fireEvent(listener, new UserEventArgs(errorCode));
			}
		};
	}

	/**
	 * Runs a process whose body is encrypted with the server's public key, fetching the key into
	 * Cache first when Cache lacks it. A failed fetch ends the process with the fetch's status.
	 */
	private void runWithPublicKey(final BaseProcess process, final ResponseListener listener) {
		// A null or empty cached key counts as missing. Two calls made before the first fetch
		// answers each start a fetch of their own.
		if (!TextUtils.isEmpty(Cache.getInstance().getPublicKey())) {
			process.run(listener);
			return;
		}
		final GetPublicKeyProcess keyProcess = new GetPublicKeyProcess();
		// The waiting process starts only inside this callback, so its listener fires exactly once
		// in either branch.
		keyProcess.run(new ResponseListener() {
			@Override
			public void onResponse(String requestId) {
				if (keyProcess.getStatus() == ProcessStatus.Status.Success) {
					// The key goes into Cache before the run, so this run and every later call
					// find it there without fetching again.
					Cache.getInstance().setPublicKey(keyProcess.getPublicKey());
					process.run(listener);
				} else {
					// The process that never ran takes the fetch's status, so the caller's
					// listener, which reads process.getStatus(), reports the fetch failure; the
					// requestId passed on is the fetch's.
					process.setStatus(keyProcess.getStatus());
					listener.onResponse(requestId);
				}
			}
		});
	}

	/**
	 * Returns the cached public key, null before the first fetch: runWithPublicKey fetches it into
	 * Cache before the first encrypted request.
	 */
	public String getPublicKey() {
		return Cache.getInstance().getPublicKey();
	}

	/**
	 * Points the login process at the cached user, which a successful answer fills; then keeps the
	 * account for loginWithCache, sets the login flag if asked and stores the user.
	 */
	private ResponseListener loginResponse(final LoginProcess process, final String userName,
			final String password, final int loginMode, final boolean loginFlag, final EventListener listener) {
		// The process and the listener below work on this one User object: the process fills it,
		// and the listener adds the account fields and passes it on in the event.
		final User user = Cache.getInstance().getUser();
		process.setUser(user);
		return new ResponseListener() {
			@Override
			public void onResponse(String requestId) {
				OperErrorCode errorCode = ProcessStatus.convertFromStatus(process.getStatus());
				if (errorCode == OperErrorCode.Success) {
					// Kept for loginWithCache. Account logins store name and password with mode
					// -1; third-party logins store the open id, a null password and their type.
					user.setUserName(userName);
					user.setPassWord(password);
					user.setLoginMode(loginMode);
					// login and thirdLogin pass true; userRegister passes false.
					if (loginFlag) {
						Cache.getInstance().setLoginFlag(true);
					}
					// Runs after the account fields and the flag are set, so the refreshed user is
					// complete.
					Cache.getInstance().refreshCacheUser();
					fireEvent(listener, new UserEventArgs(user, errorCode));
				} else {
					// A failed event carries no user.
					fireEvent(listener, new UserEventArgs(errorCode));
				}
			}
		};
	}

	public void login(String account, String password, String deviceToken, boolean firstLogin,
			final EventListener listener) {
		LoginProcess process = new LoginProcess();
		// Account and password go to the process as given; these same values are what
		// loginWithCache later replays.
		process.setAccount(account);
		process.setPassword(password);
		process.setDeviceToken(deviceToken);
		process.setFirstLogin(firstLogin);
		// Mode -1 marks an account login, which loginWithCache replays through login.
		runWithPublicKey(process, loginResponse(process, account, password, LOGIN_MODE_ACCOUNT, true, listener));
	}

	/**
	 * type 0 WeChat, 1 Weibo, 2 QQ. The profile the sign-in component put into the cached user is
	 * sent along. The key is fetched here too, as later requests are encrypted.
	 */
	public void thirdLogin(int type, String openId, String deviceToken, boolean firstLogin,
			final EventListener listener) {
		ThirdLoginProcess process = new ThirdLoginProcess();
		process.setType(type);
		process.setOpenId(openId);
		process.setDeviceToken(deviceToken);
		process.setFirstLogin(firstLogin);
		// The open id is kept as the user name with a null password, which is why loginWithCache
		// asks only for a name in the third-party modes.
		runWithPublicKey(process, loginResponse(process, openId, null, type, true, listener));
	}

	/**
	 * Logs in again with the account the cached user kept; NotLogin when it kept none (before the
	 * first login, or after a logout emptied it).
	 */
	public void loginWithCache(final EventListener listener) {
		// Cache must hold a User object here, as its fields are read with no null check.
		User user = Cache.getInstance().getUser();
		String deviceToken = Cache.getInstance().deviceToken;
		// Example: mode 2 with a name and no password goes to thirdLogin, while mode -1 with a
		// name but an empty password gets NotLogin without any request.
		if (TextUtils.isEmpty(user.getUserName())
				|| (user.getLoginMode() == LOGIN_MODE_ACCOUNT && TextUtils.isEmpty(user.getPassWord()))) {
			fireEvent(listener, new UserEventArgs(OperErrorCode.NotLogin));
		} else if (user.getLoginMode() == LOGIN_MODE_ACCOUNT) {
			// Replays pass firstLogin as false and the device token held in Cache. They run
			// through loginResponse again, so the cached account is written anew and the login
			// flag set.
			login(user.getUserName(), user.getPassWord(), deviceToken, false, listener);
		} else {
			thirdLogin(user.getLoginMode(), user.getUserName(), deviceToken, false, listener);
		}
	}

	public void logout(final EventListener listener) {
		final LogoutProcess process = new LogoutProcess();
		process.run(new ResponseListener() {
			@Override
			public void onResponse(String requestId) {
				OperErrorCode errorCode = ProcessStatus.convertFromStatus(process.getStatus());
				// Only the login flag changes, and the cached account fields are not touched here;
				// a failed logout leaves the flag as it was.
				if (errorCode == OperErrorCode.Success) {
					Cache.getInstance().setLoginFlag(false);
				}
				fireEvent(listener, new UserEventArgs(errorCode));
			}
		});
	}

	public void getVerifyCode(String cellNum, int actionType, final EventListener listener) {
		VerifyPhoneProcess process = new VerifyPhoneProcess();
		process.setCellNum(cellNum);
		process.setActionType(actionType);
		// Goes through runWithPublicKey, so a call made while Cache has no key first costs a key
		// request.
		runWithPublicKey(process, statusResponse(process, listener));
	}

	public void verifyCodeValid(String cellNum, String verifyCode, int actionType, final EventListener listener) {
		VerifyCodeValidProcess process = new VerifyCodeValidProcess();
		process.setCellNum(cellNum);
		process.setVerifyCode(verifyCode);
		process.setActionType(actionType);
		// actionType is passed through unchanged, as in getVerifyCode.
		runWithPublicKey(process, statusResponse(process, listener));
	}

	/**
	 * Registers and opens a session for the new account. The login flag is left to the profile
	 * screen, which sets it once the profile is saved.
	 */
	public void userRegister(String cellNum, String password, String verifyCode, String deviceId,
			String inviteCode, final EventListener listener) {
		UserRegisterProcess process = new UserRegisterProcess();
		process.setAccount(cellNum);
		process.setPassword(password);
		process.setVerifyCode(verifyCode);
		// The deviceId parameter is sent as the device token.
		process.setDeviceToken(deviceId);
		process.setInviteCode(inviteCode);
		// On success the cached user keeps the cell number as its account name and the password
		// with mode -1, so loginWithCache can later log in with them.
		runWithPublicKey(process, loginResponse(process, cellNum, password, LOGIN_MODE_ACCOUNT, false, listener));
	}

	/**
	 * 找回密码: sets a new password for the account of cellNum, checked by the verify code.
	 */
	public void findPassword(String cellNum, String newPassword, String verifyCode, final EventListener listener) {
		ForgetPasswordProcess process = new ForgetPasswordProcess();
		// A fresh User carries the fields, so the cached user and the password it holds stay as
		// they were.
		User user = new User();
		user.setCellNum(cellNum);
		user.setPassWord(newPassword);
		user.setVerifyCode(verifyCode);
		process.setUser(user);
		runWithPublicKey(process, statusResponse(process, listener));
	}

	/**
	 * Saves the new account's profile. On success the cached user takes the profile, and the
	 * event carries the label types to choose from.
	 */
	public void initUserInfo(final User param, final EventListener listener) {
		final InitUserInfoProcess process = new InitUserInfoProcess();
		// The param object is sent as given; it is also the source copied into the cache below.
		process.setUser(param);
		process.run(new ResponseListener() {
			@Override
			public void onResponse(String requestId) {
				OperErrorCode errorCode = ProcessStatus.convertFromStatus(process.getStatus());
				if (errorCode == OperErrorCode.Success) {
					// Only nickname, gender, constellation, portrait URL and birthday are copied;
					// other fields of param reach the server but not the cache.
					User user = Cache.getInstance().getUser();
					user.setNickName(param.getNickName());
					user.setGender(param.getGender());
					user.setConstellation(param.getConstellation());
					user.setPortraitURL(param.getPortraitURL());
					user.setBirthday(param.getBirthday());
					Cache.getInstance().refreshCacheUser();
				}
				UserEventArgs args = new UserEventArgs(errorCode);
				// The label types are set on every outcome, so a listener checks the code first.
				args.setResultLabelTypes(process.getLabels());
				fireEvent(listener, args);
			}
		});
	}

	/**
	 * Uploads the portrait through GuessLogic.savePic. On success the event's user carries the
	 * stored URL as its portrait URL.
	 */
	public void saveUserPortrait(Bitmap photo, final EventListener listener) {
		// The GuessLogic comes from LogicFactory; its event arrives here first and is turned into
		// a UserEventArgs.
		GuessLogic guessLogic = (GuessLogic) LogicFactory.self().get(LogicFactory.Type.Guess);
		// File usage 1: a portrait.
		guessLogic.savePic(photo, (byte) 1, new EventListener() {
			@Override
			public void onEvent(EventId id, EventArgs args) {
				// The cast expects savePic to answer with a StatusEventArgs; on success the same
				// object must also be a GuessEventArgs for the URL read below.
				OperErrorCode errorCode = ((StatusEventArgs) args).getErrCode();
				UserEventArgs userArgs = new UserEventArgs(errorCode);
				if (errorCode == OperErrorCode.Success) {
					// A new User, not the cached one, carries the URL, so the cached user's
					// portrait is not changed here.
					User user = new User();
					user.setPortraitURL(((GuessEventArgs) args).getPicURL());
					userArgs.setResult(user);
				}
				fireEvent(listener, userArgs);
			}
		});
	}

	public void updateUserInformation(int updateType, String updateValue, final EventListener listener) {
		UpdateUserInfoProcess process = new UpdateUserInfoProcess();
		process.setUpdateType(updateType);
		process.setUpdateValue(updateValue);
		// Runs directly, without the public key step, and answers with the code only.
		process.run(statusResponse(process, listener));
	}

	public void getUserOwnInfo(final EventListener listener) {
		final GetUserOwnInfoProcess process = new GetUserOwnInfoProcess();
		process.run(new ResponseListener() {
			@Override
			public void onResponse(String requestId) {
				OperErrorCode errorCode = ProcessStatus.convertFromStatus(process.getStatus());
				// process.getUser() is passed whatever the code, so the listener should check the
				// code before reading the user.
				fireEvent(listener, new UserEventArgs(process.getUser(), errorCode));
			}
		});
	}

	public void getOtherUserInfo(String userId, final EventListener listener) {
		final GetOthersInfoProcess process = new GetOthersInfoProcess();
		process.setUserId(userId);
		process.run(new ResponseListener() {
			@Override
			public void onResponse(String requestId) {
				OperErrorCode errorCode = ProcessStatus.convertFromStatus(process.getStatus());
				UserEventArgs args = new UserEventArgs(errorCode);
				// The other user's info is attached on every outcome.
				args.setOtherUserInfo(process.getOtherUserInfo());
				fireEvent(listener, args);
			}
		});
	}

	public void getAsset(final EventListener listener) {
		final GetAssetProcess process = new GetAssetProcess();
		process.run(new ResponseListener() {
			@Override
			public void onResponse(String requestId) {
				OperErrorCode errorCode = ProcessStatus.convertFromStatus(process.getStatus());
				// Same shape as getUserOwnInfo: the asset answer arrives as the process's User,
				// attached on every outcome.
				fireEvent(listener, new UserEventArgs(process.getUser(), errorCode));
			}
		});
	}

	public void getFollowerOrFans(UserSearchEntity userSearchEntity, final EventListener listener) {
		final GetFollowerOrFansProcess process = new GetFollowerOrFansProcess();
		process.setUserSearchEntity(userSearchEntity);
		process.run(new ResponseListener() {
			@Override
			public void onResponse(String requestId) {
				OperErrorCode errorCode = ProcessStatus.convertFromStatus(process.getStatus());
				UserEventArgs args = new UserEventArgs(errorCode);
				// The list is attached on every outcome.
				args.setFansOrFollowerList(process.getFansOrFollowerList());
				fireEvent(listener, args);
			}
		});
	}

	public void concernVip(String userId, final EventListener listener) {
		ConcernVipProcess process = new ConcernVipProcess();
		process.setUserId(userId);
		// Answers with the code only; unconcernVip below is the same with the opposite request.
		process.run(statusResponse(process, listener));
	}

	public void unconcernVip(String userId, final EventListener listener) {
		UnconcernVipProcess process = new UnconcernVipProcess();
		process.setUserId(userId);
		process.run(statusResponse(process, listener));
	}

	/**
	 * The applications other users sent to this user.
	 */
	public void getFriendApplyList(final EventListener listener) {
		final GetFriendApplyListProcess process = new GetFriendApplyListProcess();
		process.run(new ResponseListener() {
			@Override
			public void onResponse(String requestId) {
				OperErrorCode errorCode = ProcessStatus.convertFromStatus(process.getStatus());
				// The applicants arrive as a user list, passed together with the code to
				// UserEventArgs.
				fireEvent(listener, new UserEventArgs(process.getUsers(), errorCode));
			}
		});
	}

	/**
	 * Sends this user's friend application to userId.
	 */
	public void getFriendApplyList(String userId, final EventListener listener) {
		// Shares its name with the reading overload; only the String argument selects this one,
		// which sends an application instead of reading.
		ApplyForFriendProcess process = new ApplyForFriendProcess();
		process.setFriendId(userId);
		process.run(statusResponse(process, listener));
	}

	public void confrimFriend(String friendId, int status, final EventListener listener) {
		ConfirmFriendProcess process = new ConfirmFriendProcess();
		process.setFriendId(friendId);
		// status is passed through as the confirm status without checks.
		process.setConfirmStatus(status);
		process.run(statusResponse(process, listener));
	}

	public void deleteFriendApply(String applyId, final EventListener listener) {
		DeleteFriendApplyProcess process = new DeleteFriendApplyProcess();
		process.setFriendApplyId(applyId);
		process.run(statusResponse(process, listener));
	}

	/**
	 * groupId null lists every friend; otherwise the members of that group.
	 */
	public void getFriendList(String groupId, final EventListener listener) {
		final GetFriendProcess process = new GetFriendProcess();
		// groupId goes to the process unchanged, null included.
		process.setGroupId(groupId);
		process.run(new ResponseListener() {
			@Override
			public void onResponse(String requestId) {
				OperErrorCode errorCode = ProcessStatus.convertFromStatus(process.getStatus());
				fireEvent(listener, new UserEventArgs(process.getContactList(), errorCode));
			}
		});
	}

	public void getFriendByPhoneNums(List<String> phoneNums, final EventListener listener) {
		final GetFriendFromPhoneProcess process = new GetFriendFromPhoneProcess();
		// The phone numbers go unchanged to the process, and the users it returns come back in the
		// event.
		process.setCellNums(phoneNums);
		process.run(new ResponseListener() {
			@Override
			public void onResponse(String requestId) {
				OperErrorCode errorCode = ProcessStatus.convertFromStatus(process.getStatus());
				fireEvent(listener, new UserEventArgs(process.getUsers(), errorCode));
			}
		});
	}

	public void inviteFriend(final EventListener listener) {
		InviteFriendProcess process = new InviteFriendProcess();
		process.run(statusResponse(process, listener));
	}

	public void blackFriend(String friendId, final EventListener listener) {
		BlackFriendProcess process = new BlackFriendProcess();
		process.setFriendId(friendId);
		process.run(statusResponse(process, listener));
	}

	public void deleteFriend(String friendId, final EventListener listener) {
		DeleteFriendProcess process = new DeleteFriendProcess();
		process.setFriendId(friendId);
		process.run(statusResponse(process, listener));
	}

	public void getFriendGroupList(final EventListener listener) {
		final GetFriendGroupProcess process = new GetFriendGroupProcess();
		process.run(new ResponseListener() {
			@Override
			public void onResponse(String requestId) {
				OperErrorCode errorCode = ProcessStatus.convertFromStatus(process.getStatus());
				// This constructor takes the code first and the groups second, the reverse of the
				// user-list one.
				fireEvent(listener, new UserEventArgs(errorCode, process.getFriendGroups()));
			}
		});
	}

	public void addFriendGroup(String groupName, List<User> friends, final EventListener listener) {
		AddFriendGroupProcess process = new AddFriendGroupProcess();
		process.setGroupName(groupName);
		// Creating a group sends its name and its first members together; addFriendToGroup below
		// sends members for an existing group id instead.
		process.setmUserGroupFriends(friends);
		process.run(statusResponse(process, listener));
	}

	public void addFriendToGroup(String groupId, List<User> friends, final EventListener listener) {
		AddFriendToGroupProcess process = new AddFriendToGroupProcess();
		process.setGroupId(groupId);
		process.setmUserGroupFriends(friends);
		process.run(statusResponse(process, listener));
	}

	public void deleteFriendFromGroup(String groupId, User friend, final EventListener listener) {
		DeleteFriendFromGroupProcess process = new DeleteFriendFromGroupProcess();
		process.setGroupId(groupId);
		// Only the friend's user id is sent, and friend must not be null.
		process.setFriendId(friend.getUserId());
		process.run(statusResponse(process, listener));
	}

	public void deleteGroup(String groupId, final EventListener listener) {
		DeleteFriendGroupProcess process = new DeleteFriendGroupProcess();
		process.setGroupId(groupId);
		process.run(statusResponse(process, listener));
	}

	public void updateGroupName(FriendGroup friendGroup, final EventListener listener) {
		UpdateGroupNameProcess process = new UpdateGroupNameProcess();
		// The whole FriendGroup is handed to the process.
		process.setFriendGroup(friendGroup);
		process.run(statusResponse(process, listener));
	}

	public void getAddressList(final EventListener listener) {
		final GetAddressProcess process = new GetAddressProcess();
		process.run(new ResponseListener() {
			@Override
			public void onResponse(String requestId) {
				OperErrorCode errorCode = ProcessStatus.convertFromStatus(process.getStatus());
				UserEventArgs args = new UserEventArgs(errorCode);
				// The address list is attached on every outcome.
				args.setAddressList(process.getAddressList());
				fireEvent(listener, args);
			}
		});
	}

	public void addNewAddress(Address address, final EventListener listener) {
		AddNewAddressProcess process = new AddNewAddressProcess();
		// The whole Address is handed over, while deleteAddress and setDefaultAddress send only
		// its id.
		process.setAddress(address);
		process.run(statusResponse(process, listener));
	}

	public void deleteAddress(Address address, final EventListener listener) {
		DeleteAddressProcess process = new DeleteAddressProcess();
		// Only the address id is used, and address must not be null; setDefaultAddress below does
		// the same.
		process.setAddressId(address.getAddressId());
		process.run(statusResponse(process, listener));
	}

	public void setDefaultAddress(Address address, final EventListener listener) {
		DefaultAddressProcess process = new DefaultAddressProcess();
		process.setAddressId(address.getAddressId());
		process.run(statusResponse(process, listener));
	}

	public void applyUpgrade(UserUpgrade userUpgrade, final EventListener listener) {
		ApplyUpgradeProcess process = new ApplyUpgradeProcess();
		// The whole UserUpgrade is handed over; the answer is the code only.
		process.setUserUpgrade(userUpgrade);
		process.run(statusResponse(process, listener));
	}

	/**
	 * The condition's benefit goods type and type id select the benefits.
	 */
	public void getUserBenefitList(GuessPrice condition, final EventListener listener) {
		final GetUserBenefitProcess process = new GetUserBenefitProcess();
		// Only these two fields of condition are used, and condition must not be null.
		process.setBenefitThingType(condition.getBenefitGoodsType());
		process.setBenefitTypeId(condition.getBenefitTypeId());
		process.run(new ResponseListener() {
			@Override
			public void onResponse(String requestId) {
				OperErrorCode errorCode = ProcessStatus.convertFromStatus(process.getStatus());
				UserEventArgs args = new UserEventArgs(errorCode);
				args.setBenefitList(process.getBenefitList());
				fireEvent(listener, args);
			}
		});
	}

	public void getUserBenefitPriceList(final EventListener listener) {
		final UserBenefitPriceListProcess process = new UserBenefitPriceListProcess();
		process.run(new ResponseListener() {
			@Override
			public void onResponse(String requestId) {
				OperErrorCode errorCode = ProcessStatus.convertFromStatus(process.getStatus());
				UserEventArgs args = new UserEventArgs(errorCode);
				// The prices are attached on every outcome.
				args.setGuessPrices(process.getGuessPrices());
				fireEvent(listener, args);
			}
		});
	}

	public void getShoppingLog(ShoppingLog shoppingLog, final EventListener listener) {
		final GetShoppingLogProcess process = new GetShoppingLogProcess();
		// The ShoppingLog passed in is handed to the process as the request's input; the log list
		// comes back in the event.
		process.setShoppingLog(shoppingLog);
		process.run(new ResponseListener() {
			@Override
			public void onResponse(String requestId) {
				OperErrorCode errorCode = ProcessStatus.convertFromStatus(process.getStatus());
				UserEventArgs args = new UserEventArgs(errorCode);
				args.setShoppingLogList(process.getShoppingLogList());
				fireEvent(listener, args);
			}
		});
	}

	public void getBonusHistory(final EventListener listener) {
		final GetBonusHistoryProcess process = new GetBonusHistoryProcess();
		process.run(new ResponseListener() {
			@Override
			public void onResponse(String requestId) {
				OperErrorCode errorCode = ProcessStatus.convertFromStatus(process.getStatus());
				UserEventArgs args = new UserEventArgs(errorCode);
				// The bonus history is attached on every outcome.
				args.setBonusHistoryList(process.getBonusHistoryList());
				fireEvent(listener, args);
			}
		});
	}

	/**
	 * The cached user's login password goes along as "encrypt", as PayMoneyForGoodsFragment sends
	 * it with the pay password check.
	 */
	public void setPaymentPassword(String payPassword, final EventListener listener) {
		SetPaymentPasswordProcess process = new SetPaymentPasswordProcess();
		process.setPayPassword(payPassword);
		// Read when the call is made. After a third-party login the cached password is null,
		// because loginResponse stores none for those logins.
		process.setEncryptString(Cache.getInstance().getUser().getPassWord());
		process.run(statusResponse(process, listener));
	}

	public void verifyPayPwd(String payPwd, String encrypt, final EventListener listener) {
		VerifyPayPwdProcess process = new VerifyPayPwdProcess();
		process.setPay_pwd(payPwd);
		// Unlike setPaymentPassword, here the caller supplies the encrypt value.
		process.setEncrypt(encrypt);
		process.run(statusResponse(process, listener));
	}

	public void paymentRequest(PayRequest request, final EventListener listener) {
		final ThirdPartyPayProcess process = new ThirdPartyPayProcess();
		process.setParam(request);
		process.run(new ResponseListener() {
			@Override
			public void onResponse(String requestId) {
				OperErrorCode errorCode = ProcessStatus.convertFromStatus(process.getStatus());
				UserEventArgs args = new UserEventArgs(errorCode);
				// The answer's result is attached on every outcome; the confirm request below
				// answers with the code only.
				args.setPayRequestResult(process.getResult());
				fireEvent(listener, args);
			}
		});
	}

	public void paymentConfirmRequest(PayRequest request, final EventListener listener) {
		ThirdPartyPayConfirmProcess process = new ThirdPartyPayConfirmProcess();
		// Takes the same PayRequest type as paymentRequest, set through setReq instead of
		// setParam.
		process.setReq(request);
		process.run(statusResponse(process, listener));
	}
}
