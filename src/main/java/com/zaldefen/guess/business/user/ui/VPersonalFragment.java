/*
 * Collects a verification application: real name, ID number, email, phone, an applicant category
 * picked from three tappable tiles, and three groups of uploaded photos. Each photo goes through
 * these steps: an add button records its group in source, a dialog starts a gallery pick or a
 * camera capture, onActivityResult decodes the bitmap, saveDynPicture uploads it, and on success
 * checkPicAddPosition inserts a thumbnail tagged with the returned URL. getFragmentData then
 * builds a UserUpgrade from the text fields, the category code in userType and the URL tags read
 * from each container. All views are bound in onCreateView, so every other method depends on it
 * having run first.
 */
package com.zaldefen.guess.business.user.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.cache.Cache;
import com.zaldefen.guess.business.common.component.Notification;
import com.zaldefen.guess.business.common.logic.LogicFactory;
import com.zaldefen.guess.business.common.module.UserUpgrade;
import com.zaldefen.guess.business.guess.logic.GuessLogic;
import com.zaldefen.guess.business.guess.logic.event.GuessEventArgs;
import com.zaldefen.guess.framework.event.EventArgs;
import com.zaldefen.guess.framework.event.EventId;
import com.zaldefen.guess.framework.event.EventListener;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.ui.base.BaseFragment;
import com.zaldefen.guess.framework.util.BitmapUtils;
import com.zaldefen.guess.framework.util.StringUtil;
import com.zaldefen.guess.framework.util.UIUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VPersonalFragment extends BaseFragment
{
	/**
	 * Root layout inflated in onCreateView and returned to the host; creatImageView declares its
	 * own local view, which shadows this field inside that method.
	 */
	private View view;

	private EditText mRealName;

	private EditText mIdNum;

	private EditText mEmail;

	private ImageView idPhotoFirst;

	private ImageView wcPhotoFirst;

	private ImageView otherPhotoFirst;

	private EditText mNickname;

	private EditText mPhone;

	private LinearLayout mPersonLayout;

	private ImageView mPersonImg;

	private TextView mPersonText;

	private LinearLayout mInstitutionLayout;

	private ImageView mInstitutionImg;

	private TextView mInstitutionText;

	private LinearLayout mMediaLayout;

	private ImageView mMediaImg;

	private TextView mMediaText;

	private LinearLayout idPhotoLayout;

	private LinearLayout wcPhotoLayout;

	private LinearLayout otherPhotoLayout;

	private TextView mDealText;

	private CheckBox mDealBox;

	/**
	 * Which container the next uploaded photo goes into. Each upload copies this field when it
	 * starts, so its result goes into the container chosen for it.
	 */
	private int source;

	/**
	 * Dialog entries for picking a local picture or taking a photo; their indexes 0 and 1 are the
	 * which values handled in showImgPickDialog and reused as request codes in onActivityResult.
	 */
	private String[] items = new String[] {"选择本地图片", "拍照"};

	/**
	 * These group codes are constant variables, which lets them serve as case labels in the
	 * switches of checkPicAddPosition and creatImageView.
	 */
	private final int idPhotoSource = 0;

	private final int wcPhotoSource = 1;

	private final int otherPhotoSource = 2;

	/**
	 * Category code sent in getFragmentData. It is 0 after the person tile is tapped. It becomes 1
	 * or 2 when the institution or media tile is tapped right after that, and 3 or 4 when either
	 * is tapped otherwise. It stays 0 if no tile is ever tapped.
	 */
	private int userType = 0;

	/**
	 * True only between a tap on the person tile and the next tap on the institution or media
	 * tile; while set, those two tiles mean the person sub-options instead of their own
	 * categories.
	 */
	private boolean personFlag = false;

	/**
	 * Presets for initApplyView; each one resets the icons, backgrounds, labels and text colours
	 * of all three tiles.
	 */
	private static final int INIT_ALL = 0;

	private static final int INIT_PERSON = 1;

	private static final int INIT_CLICK_AFTER = 2;

	private static final int INIT_PERSON_CHOOSE = 3;

	@Override
	public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState)
	{
		this.view = inflater.inflate(R.layout.fragment_vpersonal, container,
		        false);

		mRealName = (EditText)view.findViewById(R.id.apply_real_name);

		mIdNum = (EditText)view.findViewById(R.id.apply_id_number);

		mEmail = (EditText)view.findViewById(R.id.apply_email);
		mPersonLayout = (LinearLayout)view.findViewById(R.id.apply_for_person);
		mPersonImg = (ImageView)view.findViewById(R.id.apply_for_person_image);
		mPersonText = (TextView)view.findViewById(R.id.apply_for_person_text);

		mInstitutionLayout = (LinearLayout)view
		        .findViewById(R.id.apply_for_institution);
		mInstitutionImg = (ImageView)view
		        .findViewById(R.id.apply_for_institution_image);
		mInstitutionText = (TextView)view
		        .findViewById(R.id.apply_for_institution_text);

		mMediaLayout = (LinearLayout)view.findViewById(R.id.apply_for_media);
		mMediaImg = (ImageView)view
		        .findViewById(R.id.apply_for_media_image);
		mMediaText = (TextView)view.findViewById(R.id.apply_for_media_text);

		mNickname = (EditText)view.findViewById(R.id.apply_nickname);
		mPhone = (EditText)view.findViewById(R.id.apply_phone);

		idPhotoFirst = (ImageView)view
		        .findViewById(R.id.apply_add_id_photo_first);
		wcPhotoFirst = (ImageView)view
		        .findViewById(R.id.apply_add_wc_photo_first);
		otherPhotoFirst = (ImageView)view
		        .findViewById(R.id.apply_add_other_photo_first);

		idPhotoLayout = (LinearLayout)view
		        .findViewById(R.id.apply_id_photo_container);
		wcPhotoLayout = (LinearLayout)view
		        .findViewById(R.id.apply_wc_photo_container);
		otherPhotoLayout = (LinearLayout)view
		        .findViewById(R.id.apply_other_photo_container);

		mDealText = (TextView)view.findViewById(R.id.apply_for_deal_text);
		mDealBox = (CheckBox)view.findViewById(R.id.apply_for_deal);
		// The agreement sentence is rendered from HTML so its document title shows as a link; only
		// the state of mDealBox is submitted.
		mDealText.setText(Html.fromHtml(new StringBuilder("我同意")
		        .append("<a href='http://www.baidu.com'>优猜账号认证协议书</a>")
		        .toString()));

		// Prefill for display only; getFragmentData reads the nickname from the cache again, so
		// edits in this field are not submitted.
		mNickname.setText(Cache.getInstance().getUser().getNickName());

		mPersonLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				// Relabels the other two tiles as the person sub-options and arms personFlag, so
				// the next tile tap picks a sub-option.
				initApplyView(INIT_PERSON);
				VPersonalFragment.this.personFlag = true;
				userType = 0;
			}
		});

		mInstitutionLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				// Trace: person, then institution gives personFlag true, so the person tile shows
				// the job icon and label and userType becomes 1. Tapping institution again finds
				// personFlag false and gives userType 3.
				initApplyView(INIT_CLICK_AFTER);
				if (personFlag)
				{
					personFlag = false;
					initApplyView(INIT_CLICK_AFTER);
					mPersonImg
					        .setBackgroundResource(R.drawable.ic_apply_person_job_yellow);
					mPersonText
					        .setText(getString(R.string.title_mine_apply_person_job));
					userType = 1;
				}
				else
				{
					mInstitutionImg
					        .setBackgroundResource(R.drawable.ic_apply_institution_yellow);
					userType = 3;
				}
			}
		});

		mMediaLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				// Same scheme as the institution tile: media right after person gives userType 2,
				// otherwise 4.
				initApplyView(INIT_CLICK_AFTER);
				if (personFlag)
				{
					personFlag = false;
					initApplyView(INIT_CLICK_AFTER);
					mPersonImg
					        .setBackgroundResource(R.drawable.ic_apply_person_media_yellow);
					mPersonText
					        .setText(getString(R.string.title_mine_apply_person_media));
					userType = 2;
				}
				else
				{
					mMediaImg.setBackgroundResource(R.drawable.ic_apply_media_yellow);
					userType = 4;
				}
			}
		});

		idPhotoFirst.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(final View v)
			{
				// The group must be stored before the dialog opens, because onActivityResult gets
				// no other hint of which container the photo belongs to.
				source = idPhotoSource;
				showImgPickDialog();
			}
		});

		wcPhotoFirst.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(final View v)
			{
				source = wcPhotoSource;
				showImgPickDialog();
			}
		});

		otherPhotoFirst.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(final View v)
			{
				source = otherPhotoSource;
				showImgPickDialog();
			}
		});

		return this.view;
	}

	private void showImgPickDialog()
	{
		new AlertDialog.Builder(getActivity())
		        .setTitle(getResources().getString(R.string.common_add_pic))
		        .setItems(items, new DialogInterface.OnClickListener()
		        {
			        @Override
			        public void onClick(final DialogInterface dialog,
                            final int which)
			        {
				        // The which index equals the request code passed to
				        // startActivityForResult, so onActivityResult case 0 handles gallery picks
				        // and case 1 handles captures.
				        switch (which)
				        {
				        // 从本地相册选取图片
					        case 0:
						        Intent intentFromGallery = new Intent();
						        // 设置文件类型
						        intentFromGallery.setType("image/*");
						        intentFromGallery
						                .setAction(Intent.ACTION_GET_CONTENT);
						        startActivityForResult(intentFromGallery,
						                0);
						        break;
					        // 拍照
					        case 1:
						        Intent intentFromCapture = new Intent(
						                MediaStore.ACTION_IMAGE_CAPTURE);
						        // 判断SDcard是否存在
						        if (UIUtil.hasSdcard())
						        {
							        // With external storage present, the camera writes its image
							        // to the fixed file dynImage.jpg in DCIM, and onActivityResult
							        // reads it back from there; every capture overwrites that one
							        // file.
							        File path = Environment
							                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
							        intentFromCapture.putExtra(
							                MediaStore.EXTRA_OUTPUT, Uri
							                        .fromFile(new File(path,
							                                "dynImage.jpg")));
						        }
						        startActivityForResult(intentFromCapture,
						                1);
						        break;
					        default:
						        break;
				        }
			        }
		        })
		        .setNegativeButton(getResources().getString(R.string.common_cancel),new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();						
					}
				}).show();
		
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
            final Intent data)
	{
		// 0 is Activity.RESULT_CANCELED, so a cancelled pick or capture adds nothing; every other
		// result code is processed.
		if (resultCode != 0)
		{
			switch (requestCode)
			{
				// 选取本地相册图片
				case 0:
					Uri imgUri = data.getData();
					Bitmap imageBitmap = BitmapUtils.getImageFromSDCard(
					        imgUri.toString(), 0,
					        getActivity());
					saveDynPicture(imageBitmap);
					break;
				// 拍照
				case 1:
					// Storage is checked again here; without it no file was requested from the
					// camera, so only a notification is shown.
					if (UIUtil.hasSdcard())
					{
						File path = Environment
						        .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
						File tempFile = new File(path, "dynImage.jpg");
						imgUri = Uri.fromFile(tempFile);
						Bitmap cameraBitmap = BitmapUtils.getImageFromSDCard(
						        imgUri.toString(), 1,
						        getActivity());

						saveDynPicture(cameraBitmap);
					}
					else
					{
						Notification.showNotification(
						        getActivity(),
						        getResources()
						                .getString(R.string.common_no_sd_card));
					}
					break;
				default:
					break;
			}
		}
		// The base class receives every result, including cancelled ones and ones handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Places an uploaded photo's thumbnail into the container that the given source names, and
	 * hides that group's add button once the group is full.
	 */
	private void checkPicAddPosition(final Bitmap bitmap,
	        final String url, final int source)
	{
		switch (source)
		{
			case idPhotoSource:
				// Inserting at index 0 puts the newest thumbnail before the existing children, so
				// getPhotos lists the newest upload first.
				idPhotoLayout.addView(creatImageView(bitmap, url, source), 0);
				// The ID group hides its add button once the insert brings the container to three
				// children; the other two groups wait for four. The delete handler in
				// creatImageView shows the button again.
				if (idPhotoLayout.getChildCount() > 2)
				{
					idPhotoFirst.setVisibility(View.GONE);
				}
				break;
			case wcPhotoSource:
				wcPhotoLayout.addView(creatImageView(bitmap, url, source), 0);
				if (wcPhotoLayout.getChildCount() > 3)
				{
					wcPhotoFirst.setVisibility(View.GONE);
				}
				break;
			case otherPhotoSource:
				otherPhotoLayout
				        .addView(creatImageView(bitmap, url, source), 0);
				if (otherPhotoLayout.getChildCount() > 3)
				{
					otherPhotoFirst.setVisibility(View.GONE);
				}
				break;
			// Any other source value adds nothing, so the bitmap and URL are dropped.
			default:
				break;
		}
	}

	/**
	 * Inflates one thumbnail with a delete control; the returned view carries the uploaded URL as
	 * its tag.
	 */
	private View creatImageView(final Bitmap bitmap, String url, final int source)
	{
		final View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.layout_user_upgrade_imge, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.apply_add_photo);
		// 删除按钮事件
		ImageView deleteImg = (ImageView)view
				.findViewById(R.id.apply_delete_photo);
		// This tag is the only record of the upload; getPhotos reads it back when the form is
		// submitted.
		view.setTag(url);
		deleteImg.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Switches on the source parameter captured when the thumbnail was made, not on
				// the current field, so the view is removed from the container it was actually
				// added to.
				switch (source)
				{
				case idPhotoSource:
					idPhotoFirst.setVisibility(View.VISIBLE);
					idPhotoLayout.removeView(view);
					break;
				case wcPhotoSource:
					wcPhotoFirst.setVisibility(View.VISIBLE);
					wcPhotoLayout.removeView(view);
					break;
				case otherPhotoSource:
					otherPhotoFirst.setVisibility(View.VISIBLE);
					otherPhotoLayout.removeView(view);
					break;
				default:
					break;
				}
			}
		});

		// The bitmap is set after the listener is wired.
		imageView.setImageBitmap(bitmap);
		return view;
	}

	/**
	 * Uploads the bitmap. On success the returned URL and the bitmap are placed in the container
	 * that source names when the upload starts. On failure only a notification is shown and
	 * nothing is added.
	 */
	private void saveDynPicture(final Bitmap photo)
	{
		GuessLogic logic = (GuessLogic)LogicFactory.self().get(
		        LogicFactory.Type.Guess);
		final int target = source;
		logic.savePic(photo, (byte)4, createUIEventListener(new EventListener()
		{
			@Override
			public void onEvent(final EventId id, final EventArgs args)
			{
				GuessEventArgs result = (GuessEventArgs)args;
				OperErrorCode errCode = result.getErrCode();
				switch (errCode)
				{
					case Success:
						String photourl = result.getPicURL();
						checkPicAddPosition(photo, photourl, target);
						break;
					default:
						Notification.showNotification(getActivity(),
								getString(R.string.guess_upload_pic_error));
						break;
				}
			}
		}));
	}

	/**
	 * Called by the host to collect the form. Nothing is validated here: empty inputs become empty
	 * strings, missing photos become empty lists, and the agreement flag is sent as it stands.
	 */
	public UserUpgrade getFragmentData()
	{
		UserUpgrade userUpgrade = new UserUpgrade();
		// The type is always 1 for this form, regardless of the category in userType.
		userUpgrade.setType(1);
		userUpgrade.setRealName(mRealName.getText().toString());
		userUpgrade.setIdNumber(mIdNum.getText().toString());
		userUpgrade.setNickname(Cache.getInstance().getUser().getNickName());
		userUpgrade.setContactPhone(mPhone.getText().toString());
		userUpgrade.setEmail(mEmail.getText().toString());
		// Each list follows the container's child order, which is newest first.
		userUpgrade.setIdPhotos(getPhotos(idPhotoLayout));
		userUpgrade.setWcPhotos(getPhotos(wcPhotoLayout));
		userUpgrade.setOtherFiles(getPhotos(otherPhotoLayout));
		userUpgrade.setUserType(userType);
		
		userUpgrade.setAgreeDealFlag(mDealBox.isChecked());
		
		return userUpgrade;
	}

	// 收集容器中各图片视图标记的上传地址
	private List<String> getPhotos(LinearLayout linearLayout)
	{
		// Children whose tag is empty by StringUtil.isEmpty, such as any view not made by
		// creatImageView, are skipped; the order of the rest follows the child order.
		List<String> photos = new ArrayList<String>();
		String url;
		int size = linearLayout.getChildCount();
		for(int i = 0; i < size; i++)
		{
			url = (String) linearLayout.getChildAt(i).getTag();
			if(!StringUtil.isEmpty(url))
			{
				photos.add(url);
			}
		}
		return photos;
	}

	/**
	 * Applies one visual preset to all three tiles. The click handlers call this first and then
	 * recolour the chosen tile, so the preset must come before those overrides or it would undo
	 * them.
	 */
	private void initApplyView(int flag)
	{
		switch (flag)
		{
			case INIT_ALL:
				mPersonImg.setBackgroundResource(R.drawable.ic_apply_person_blue);
				mInstitutionImg
						.setBackgroundResource(R.drawable.ic_apply_institution_blue);
				mMediaImg.setBackgroundResource(R.drawable.ic_apply_media_blue);
				mPersonLayout.setBackgroundResource(R.color.white);
				mInstitutionLayout.setBackgroundResource(R.color.white);
				mMediaLayout.setBackgroundResource(R.color.white);
				mPersonText
						.setText(getString(R.string.title_mine_apply_person));
				mPersonText.setTextColor(getResources().getColor(
						R.color.text_color));
				mInstitutionText
						.setText(getString(R.string.title_mine_apply_institution));
				mInstitutionText.setTextColor(getResources().getColor(
						R.color.text_color));
				mMediaText
						.setText(getString(R.string.title_mine_apply_media));
				mMediaText.setTextColor(getResources().getColor(
						R.color.text_color));
				break;
			// Person mode: the person icon turns gray, and the institution and media tiles are
			// relabelled as the job and media sub-options, shown with white text on transparent
			// backgrounds.
			case INIT_PERSON:
				mPersonImg
						.setBackgroundResource(R.drawable.ic_apply_person_gray);
				mInstitutionImg
						.setBackgroundResource(R.drawable.ic_apply_person_job_white);
				mMediaImg.setBackgroundResource(R.drawable.ic_apply_person_media_white);
				mPersonLayout.setBackgroundResource(R.color.white);
				mInstitutionLayout.setBackgroundResource(R.color.transparent);
				mMediaLayout.setBackgroundResource(R.color.transparent);
				mPersonText
						.setText(getString(R.string.title_mine_apply_person));
				mPersonText.setTextColor(getResources().getColor(
						R.color.text_color));
				mInstitutionText
						.setText(getString(R.string.title_mine_apply_person_job));
				mInstitutionText.setTextColor(getResources().getColor(
						R.color.white));
				mMediaText
						.setText(getString(R.string.title_mine_apply_person_media));
				mMediaText.setTextColor(getResources().getColor(
						R.color.white));
				break;
			// Neutral state after a category tap: gray icons, white backgrounds and default
			// labels, ready for the caller to mark the chosen tile yellow.
			case INIT_CLICK_AFTER:
				mPersonImg
						.setBackgroundResource(R.drawable.ic_apply_person_gray);
				mInstitutionImg
						.setBackgroundResource(R.drawable.ic_apply_institution_gray);
				mMediaImg.setBackgroundResource(R.drawable.ic_apply_media_gray);
				mPersonLayout.setBackgroundResource(R.color.white);
				mInstitutionLayout.setBackgroundResource(R.color.white);
				mMediaLayout.setBackgroundResource(R.color.white);
				mPersonText
						.setText(getString(R.string.title_mine_apply_person));
				mPersonText.setTextColor(getResources().getColor(
						R.color.text_color));
				mInstitutionText
						.setText(getString(R.string.title_mine_apply_institution));
				mInstitutionText.setTextColor(getResources().getColor(
						R.color.text_color));
				mMediaText
						.setText(getString(R.string.title_mine_apply_media));
				mMediaText.setTextColor(getResources().getColor(
						R.color.text_color));
				break;
			// Like person mode, except the institution tile keeps a white background and the
			// person label is also white.
			case INIT_PERSON_CHOOSE:
				mPersonImg
						.setBackgroundResource(R.drawable.ic_apply_person_gray);
				mInstitutionImg
						.setBackgroundResource(R.drawable.ic_apply_person_job_white);
				mMediaImg.setBackgroundResource(R.drawable.ic_apply_person_media_white);
				mPersonLayout.setBackgroundResource(R.color.white);
				mInstitutionLayout.setBackgroundResource(R.color.white);
				mMediaLayout.setBackgroundResource(R.color.transparent);
				mPersonText
						.setText(getString(R.string.title_mine_apply_person));
				mPersonText.setTextColor(getResources().getColor(
						R.color.white));
				mInstitutionText
						.setText(getString(R.string.title_mine_apply_person_job));
				mInstitutionText.setTextColor(getResources().getColor(
						R.color.white));
				mMediaText
						.setText(getString(R.string.title_mine_apply_person_media));
				mMediaText.setTextColor(getResources().getColor(
						R.color.white));
				break;
			default:
					break;
		}
	}
}
