/*
 * Shows and edits the signed-in user's nickname and portrait, starting from the values in Cache.
 * onActivityResult is the hub. Request code 1, the nickname type, comes back from the modify
 * screen, while codes 10, 11 and 12 run the portrait chain: album or camera, then crop, then
 * savePortrait. savePortrait nests two UserLogic calls, an upload and then a profile update with
 * the returned URL, inside one loading indicator. After each accepted change the cached user is
 * updated and refreshCacheUser is called, so the cache matches the rows on screen.
 */
package com.zaldefen.guess.business.user.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.cache.Cache;
import com.zaldefen.guess.business.common.component.Notification;
import com.zaldefen.guess.business.common.component.QCActionBar;
import com.zaldefen.guess.business.common.logic.LogicFactory;
import com.zaldefen.guess.business.user.logic.UserLogic;
import com.zaldefen.guess.business.user.logic.event.UserEventArgs;
import com.zaldefen.guess.framework.event.EventArgs;
import com.zaldefen.guess.framework.event.EventId;
import com.zaldefen.guess.framework.event.EventListener;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.event.StatusEventArgs;
import com.zaldefen.guess.framework.ui.base.BaseFragment;
import com.zaldefen.guess.framework.util.UIUtil;
import com.zaldefen.guess.util.ImageManager;

import java.io.File;

/**
 * 个人资料, the fragment UserPersonalInformationActivity shows: the own profile's rows. The nickname
 * row opens UserPersonalInformationModifyActivity and shows the value it returns; the portrait row
 * takes a picture from the camera or the album, crops and uploads it as UserInfoActivity does, and
 * saves its URL. Each change is kept in the cached user.
 */
public class UserPersonalInformationFragment extends BaseFragment {
	/**
	 * The update types sent with updateUserInformation. The modify screen returns its type as the
	 * result code, so a type must not be 0 (RESULT_CANCELED).
	 */
	public static final int UPDATE_TYPE_NICKNAME = 1;
	/**
	 * Sent as the update type along with the uploaded portrait URL in savePortrait.
	 */
	public static final int UPDATE_TYPE_PORTRAIT = 2;
	/**
	 * Request codes of the portrait chain. They differ from UPDATE_TYPE_NICKNAME, which
	 * onActivityResult tests first, so they reach the switch.
	 */
	private static final int IMAGE_REQUEST_CODE = 10;
	private static final int CAMERA_REQUEST_CODE = 11;
	private static final int RESULT_REQUEST_CODE = 12;
	/**
	 * Both the camera's output and the crop's input use this name under the public DCIM folder;
	 * both places build the path the same way and must keep doing so.
	 */
	private static final String IMAGE_FILE_NAME = "portraitImage.jpg";

	private ImageView mPortrait;
	private TextView mNickname;
	private PopupWindow mPopupWindow;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_user_personal_information, container, false);
		mPortrait = (ImageView) view.findViewById(R.id.personal_information_portrait);
		mNickname = (TextView) view.findViewById(R.id.personal_information_nickname);
		ImageManager.displayPortrait(Cache.getInstance().getUser().getPortraitURL(), mPortrait);
		mNickname.setText(Cache.getInstance().getUser().getNickName());

		view.findViewById(R.id.personal_information_nickname_row).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), UserPersonalInformationModifyActivity.class);
				intent.putExtra("update_type", UPDATE_TYPE_NICKNAME);
				intent.putExtra("update_value", mNickname.getText().toString());
				intent.putExtra("update_title", getString(R.string.personal_information_nickname));
				// The nickname type doubles as the request code, and onActivityResult matches it.
				startActivityForResult(intent, UPDATE_TYPE_NICKNAME);
			}
		});
		View.OnClickListener portraitListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupWindow(v);
			}
		};
		view.findViewById(R.id.personal_information_portrait_row).setOnClickListener(portraitListener);
		// The row and the picture both open the same source chooser.
		mPortrait.setOnClickListener(portraitListener);

		QCActionBar actionBar = (QCActionBar) view.findViewById(R.id.action_bar);
		ImageView back = (ImageView) actionBar.findViewById(R.id.bar_left);
		LinearLayout iconLayout = (LinearLayout) actionBar.findViewById(R.id.iconLinear);
		back.setImageResource(R.drawable.ic_common_back);
		actionBar.findViewById(R.id.operatorLinear).setVisibility(View.INVISIBLE);
		actionBar.setTitle(R.string.title_personal_information);
		iconLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == UPDATE_TYPE_NICKNAME) {
			// A cancel (result code 0) or a null intent leaves the nickname as it was.
			if (resultCode == UPDATE_TYPE_NICKNAME && data != null) {
				String nickname = data.getStringExtra("result_value");
				mNickname.setText(nickname);
				Cache.getInstance().getUser().setNickName(nickname);
				Cache.getInstance().refreshCacheUser();
			}
		} else if (resultCode != Activity.RESULT_CANCELED) {
			switch (requestCode) {
				case IMAGE_REQUEST_CODE:
					startPhotoZoom(data.getData());
					break;
				case CAMERA_REQUEST_CODE:
					// The camera only wrote the file if storage was present when it was launched,
					// so storage is checked again before the file is read.
					if (UIUtil.hasSdcard()) {
						File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
						startPhotoZoom(Uri.fromFile(new File(path, IMAGE_FILE_NAME)));
					} else {
						Notification.showNotification(getActivity(), getString(R.string.title_user_pic_not_found));
					}
					break;
				case RESULT_REQUEST_CODE:
					if (data != null && data.getExtras() != null) {
						// The crop screen returns the bitmap under data because startPhotoZoom
						// asked for return-data.
						savePortrait((Bitmap) data.getExtras().getParcelable("data"));
					}
					break;
			}
		}
	}

	private void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// A 1:1 ratio and a 300 by 300 output give a square portrait of fixed size.
		intent.putExtra("crop", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		// return-data asks for the bitmap in the result intent, which the RESULT_REQUEST_CODE
		// branch reads, rather than a written file.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	private void showPopupWindow(View anchor) {
		View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_user_get_profile, null);
		// A new popup is built on every tap and replaces mPopupWindow. The last argument makes it
		// focusable, so it takes input while it is shown.
		mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		contentView.findViewById(R.id.user_info_from_camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Dismissed first so the popup is gone when the result comes back.
				mPopupWindow.dismiss();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// Without storage no output file is named, and the CAMERA_REQUEST_CODE branch then
				// reports the picture as not found.
				if (UIUtil.hasSdcard()) {
					File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path, IMAGE_FILE_NAME)));
				}
				startActivityForResult(intent, CAMERA_REQUEST_CODE);
			}
		});
		contentView.findViewById(R.id.user_info_from_ablum).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mPopupWindow.dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, IMAGE_REQUEST_CODE);
			}
		});
		mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.all_transparent));
		mPopupWindow.setAnimationStyle(R.style.popwindow_anim_style);
		// Shown at the bottom of the window that holds the anchor, with no offset.
		mPopupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Uploads the cropped portrait, then saves its URL as the profile's portrait. The picture is
	 * shown and cached only when both succeed.
	 */
	private void savePortrait(final Bitmap photo) {
		final UserLogic userLogic = (UserLogic) LogicFactory.self().get(LogicFactory.Type.User);
		userLogic.saveUserPortrait(photo, createUIEventListener(new EventListener() {
			@Override
			public void onEvent(EventId id, EventArgs args) {
				UserEventArgs result = (UserEventArgs) args;
				// If the upload failed, loading stops here and the second request is never made.
				if (result.getErrCode() != OperErrorCode.Success) {
					stopLoading();
					Notification.showNotification(getActivity(), getString(R.string.user_personal_portrait_save_failed));
					return;
				}
				final String portraitUrl = result.getResult().getPortraitURL();
				// The second request runs only after the upload, since it needs the URL the upload
				// returned.
				userLogic.updateUserInformation(UPDATE_TYPE_PORTRAIT, portraitUrl, createUIEventListener(new EventListener() {
					@Override
					public void onEvent(EventId id, EventArgs args) {
						// Stopped here on both outcomes, so every path stops the single loading
						// that savePortrait started.
						stopLoading();
						if (((StatusEventArgs) args).getErrCode() == OperErrorCode.Success) {
							mPortrait.setImageBitmap(photo);
							Cache.getInstance().getUser().setPortraitURL(portraitUrl);
							Cache.getInstance().refreshCacheUser();
						} else {
							Notification.showNotification(getActivity(), getString(R.string.user_personal_portrait_save_failed));
						}
					}
				}));
			}
		}));
		// Loading starts after the upload is issued and lasts through both requests.
		startLoading();
	}
}
