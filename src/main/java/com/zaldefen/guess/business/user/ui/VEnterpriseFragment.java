/*
 * Runs an enterprise upgrade form made of text fields and four photo groups, and packs it into a
 * UserUpgrade. Tapping a group's add button stores that group in source and opens a
 * gallery-or-camera dialog. onActivityResult decodes the chosen image into a bitmap, and
 * saveDynPicture uploads it through GuessLogic. On success, checkPicAddPosition inserts a
 * thumbnail tagged with the returned URL. getFragmentData later reads those tags back through
 * getPhotos, so the thumbnails' tags are the form's only record of uploaded photos.
 */
package com.zaldefen.guess.business.user.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaldefen.guess.R;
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

public class VEnterpriseFragment extends BaseFragment {
	
	
	/**
	 * Root view, kept because getFragmentData looks up the agreement checkbox in it after
	 * onCreateView has returned.
	 */
	private View view;
	private EditText contactPhone;
	private EditText contactPerson;
	private EditText mIdNum;
	private EditText mDomain;
	private EditText mRealName;
	private ImageView idPhotoAdd;
	private LinearLayout idPhotoLayout;
	private ImageView authenticationFile;
	private LinearLayout authenticationFileLayout;
	private ImageView otherPhotoAdd;
	private LinearLayout otherPhotoLayout;
	private ImageView enterpriseCodeAdd;
	private LinearLayout enterpriseCodeLayout;
	/**
	 * Group chosen by the latest add-button tap. It is not carried through the picker, so it
	 * reflects only the most recent tap until saveDynPicture copies it.
	 */
	private int source;
	/**
	 * Dialog entries: position 0 is the gallery and position 1 the camera. showImgPickDialog also
	 * reuses each position as the request code that onActivityResult switches on.
	 */
	private String[] items = new String[] {"选择本地图片", "拍照"};
	/**
	 * Group ids shared by the add listeners, checkPicAddPosition and the delete listener. Each id
	 * selects one layout and its add button.
	 */
	private final int idPhotoSource = 0;
	private final int authenticationPhotoSource = 1;
	private final int otherPhotoSource = 2;
	private final int enterpriseCodeSource = 3;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_venterprise, container, false);
		
		mRealName = (EditText)view.findViewById(R.id.apply_real_name);
		mIdNum = (EditText)view.findViewById(R.id.apply_id_number);
		mDomain = (EditText)view.findViewById(R.id.apply_domain);
		
		contactPerson = (EditText)view.findViewById(R.id.apply_contact_person);
		contactPhone = (EditText)view.findViewById(R.id.apply_contact_phone);
		
		idPhotoAdd = (ImageView)view.findViewById(R.id.apply_add_id_photo_first);
		authenticationFile = (ImageView)view.findViewById(R.id.apply_authentication_file_first);
		otherPhotoAdd = (ImageView)view.findViewById(R.id.apply_add_other_photo_first);
		enterpriseCodeAdd = (ImageView)view.findViewById(R.id.apply_enterprise_code_container_first);
		
		idPhotoLayout = (LinearLayout)view.findViewById(R.id.apply_id_photo_container);
		authenticationFileLayout = (LinearLayout)view.findViewById(R.id.apply_authentication_file);
		enterpriseCodeLayout = (LinearLayout)view.findViewById(R.id.apply_enterprise_code_container);
		otherPhotoLayout = (LinearLayout)view.findViewById(R.id.apply_other_photo_container);
		
		// The four listeners differ only in the group id they store before opening the same
		// dialog.
		idPhotoAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				source = idPhotoSource;
				showImgPickDialog();
			}
		});
		
		authenticationFile.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				source = authenticationPhotoSource;
				showImgPickDialog();
				
			}
		});
		
		otherPhotoAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				source = otherPhotoSource;
				showImgPickDialog();
			}
		});
		
		enterpriseCodeAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				source = enterpriseCodeSource;
				showImgPickDialog();
				
			}
		});
		
		return view;
	}
	
	/**
	 * Builds the picker dialog each time it is called. Cancel only dismisses it, so source keeps
	 * the tapped group but no upload follows.
	 */
	private void showImgPickDialog(){
		
        new AlertDialog.Builder(getActivity()).setTitle(
        		getResources().getString(R.string.common_add_pic))
        		.setItems(items, new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case 0:
                            {
                                Intent intentFromGallery = new Intent();
                                // 设置文件类型
                                intentFromGallery.setType("image/*");
                                intentFromGallery
                                        .setAction(Intent.ACTION_GET_CONTENT);
                                // For request 0, the result Intent carries the picked content Uri,
                                // which onActivityResult reads from data.
                                startActivityForResult(intentFromGallery, 0);
                                break;
                            }
                            case 1:
                            {
                                Intent intentFromCapture = new Intent(
                                        MediaStore.ACTION_IMAGE_CAPTURE);
                                // 判断存储卡是否可用，存储照片文件
                                if (UIUtil.hasSdcard())
                                {
                                    // The camera writes to a fixed file in the public DCIM folder,
                                    // and onActivityResult rebuilds this same path to read it, so
                                    // the two names must match. Each capture overwrites the
                                    // previous file. Without storage, no output path is set and
                                    // onActivityResult reports the missing card instead.
                                    File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                                    intentFromCapture.putExtra(
                                            MediaStore.EXTRA_OUTPUT,
                                            Uri.fromFile(new File(path,
                                                    "dynImage.jpg")));
                                }
                                startActivityForResult(intentFromCapture, 1);
                                break;
                            }
                        }
                    }
                }).setNegativeButton(
        		getResources().getString(R.string.common_cancel), new DialogInterface.OnClickListener()
		{
		    public void onClick(DialogInterface dialog, int which)
		    {
		        dialog.dismiss();
		    }
		}).show();
    }
	
	/**
	 * A cancelled result returns before any decoding, so nothing is read from data. Every other
	 * result code goes on to the request-code switch.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    //点击取消按钮
	    if(resultCode == Activity.RESULT_CANCELED) 
	    {
	        super.onActivityResult(requestCode, resultCode, data);
	        return;
	    }
	    switch (requestCode) {
	    
	    case 0:
	    {
	    	// The gallery Uri, as a string, both locates the image to decode into a reduced bitmap
	    	// and is handed to saveDynPicture.
	    	Uri imgUri = data.getData();
            //根据原始位图获取缩小的位图
			Bitmap imageBitmap = BitmapUtils.getImageFromSDCard(imgUri.toString(), 0, getActivity());
	        
	        saveDynPicture(imageBitmap, imgUri.toString());
	        break;
	    }
	    case 1:
	    {
	        //判断存储卡是否可以用，可用进行存储
	        if(UIUtil.hasSdcard())
	        {
	            // The capture is read from the path given to the camera, not from data.
	            File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
	            File tempFile = new File(path, "dynImage.jpg");
	            Uri imgUri =Uri.fromFile(tempFile);
	            //根据原始位图获取缩小的位图
				Bitmap imageBitmap = BitmapUtils.getImageFromSDCard(imgUri.toString(), 1, getActivity());
	            saveDynPicture(imageBitmap, imgUri.toString());
	        }
	        else
	        {
	        	Notification.showNotification(getActivity(),
						getResources().getString(R.string.common_no_sd_card));
	        }
	        break;
	    }

	    default:
	        break;
	    }
	    // Runs after handling, so the base class sees every non-cancelled result as well.
	    super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * The source parameter is the group captured at upload start and shadows the field. Each
	 * thumbnail is inserted at index 0, so every layout lists photos newest first, ahead of any
	 * children it already holds. A group's add button is hidden once its layout's child count
	 * passes a threshold. For the authentication group, the button stays while the count is 1 and
	 * is hidden when an insert brings the count to 2.
	 */
	private void checkPicAddPosition(Bitmap bitmap, String url, final int source) {
		switch (source) {
		case idPhotoSource:
			idPhotoLayout.addView( creatImageView(bitmap, url, source), 0);
			if (idPhotoLayout.getChildCount() > 2) {
				idPhotoAdd.setVisibility(View.GONE);
			}
			break;
		case authenticationPhotoSource:
			authenticationFileLayout.addView(creatImageView(bitmap, url, source), 0);
			if (authenticationFileLayout.getChildCount() > 1) {
				authenticationFile.setVisibility(View.GONE);
			}
			break;
			
		case otherPhotoSource:
			otherPhotoLayout.addView(creatImageView(bitmap, url, source), 0);
			if (otherPhotoLayout.getChildCount() > 3) {
				otherPhotoAdd.setVisibility(View.GONE);
			}
			break;
			
		case enterpriseCodeSource:
			enterpriseCodeLayout.addView(creatImageView(bitmap, url, source), 0);
			if (enterpriseCodeLayout.getChildCount() > 1) {
				enterpriseCodeAdd.setVisibility(View.GONE);
			}
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Inflates one thumbnail with a delete button. The url tag set here is what getPhotos later
	 * collects.
	 */
	private View creatImageView(final Bitmap bitmap, String url, final int source)
	{
		final View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_user_upgrade_imge, null);
		ImageView imageView = (ImageView)view.findViewById(R.id.apply_add_photo);
		ImageView deleteImg = (ImageView)view.findViewById(R.id.apply_delete_photo);
		
		view.setTag(url);
		// The listener captures this thumbnail and its group id. It removes the thumbnail and
		// makes the group's add button visible again without checking the count, which is why a
		// group hidden at its limit can accept photos again.
		deleteImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (source) {
				case idPhotoSource:
					idPhotoAdd.setVisibility(View.VISIBLE);
					idPhotoLayout.removeView(view);
					
					break;
				case authenticationPhotoSource:
					authenticationFile.setVisibility(View.VISIBLE);
					authenticationFileLayout.removeView(view);
					break;
				case otherPhotoSource:
					otherPhotoAdd.setVisibility(View.VISIBLE);
					otherPhotoLayout.removeView(view);
					break;
				case enterpriseCodeSource:
					enterpriseCodeAdd.setVisibility(View.VISIBLE);
					enterpriseCodeLayout.removeView(view);
					break;

				default:
					break;
				}
				
			}
		});

		imageView.setImageBitmap(bitmap);
		
		return view;
	}

	/**
	 * Uploads the bitmap through GuessLogic, wrapping the listener with createUIEventListener from
	 * BaseFragment.
	 */
	private void saveDynPicture(final Bitmap photo, final String uri)
	{
		GuessLogic logic = (GuessLogic) LogicFactory.self().get(LogicFactory.Type.Guess);
		final int pickedSource = source;

		logic.savePic(photo, (byte) 4, createUIEventListener(new EventListener()
		{
			@Override
			public void onEvent(EventId id, EventArgs args)
			{
				GuessEventArgs result = (GuessEventArgs) args;
				OperErrorCode errCode = result.getErrCode();
				switch (errCode)
				{
					// Only Success adds a thumbnail, tagged with the URL the result returns. Any
					// other error code shows an upload-failure notification and leaves the layouts
					// unchanged.
					case Success:
					{
						String photourl = result.getPicURL();
						// The group is the one captured when the upload started, so a later tap
						// on another group's add button does not redirect this photo.
						checkPicAddPosition(photo, photourl, pickedSource);
						break;
					}

					default:
						Notification.showNotification(getActivity(),
								getString(R.string.guess_upload_pic_error));
						break;
				}
			}
		}));
	}
	
	/**
	 * Reads the current form state without any validation, so untouched fields come back as empty
	 * strings. Photo lists follow child order, which is newest first.
	 */
	public UserUpgrade getFragmentData() {
		UserUpgrade userUpgrade = new UserUpgrade();
		userUpgrade.setType(0);//0企业，1个人
		userUpgrade.setRealName(mRealName.getText().toString());//真实姓名
		userUpgrade.setIdNumber(mIdNum.getText().toString());//身份证号码
		userUpgrade.setNickname(mDomain.getText().toString());//昵称
		userUpgrade.setContactPerson(contactPerson.getText().toString());//联系人
		userUpgrade.setContactPhone(contactPhone.getText().toString());//联系号码
		userUpgrade.setIdPhotos(getPhotos(idPhotoLayout));//身份证图片
		// Only one certificate file is sent. It is the first entry, which is the most recently
		// added authentication photo because inserts go to index 0. With no such photo, the
		// certificate file is left unset.
		if (getPhotos(authenticationFileLayout) != null && getPhotos(authenticationFileLayout).size() > 0 ) {
			userUpgrade.setCertificateFile(getPhotos(authenticationFileLayout).get(0));//认证文件
		}
		userUpgrade.setOtherFiles(getPhotos(otherPhotoLayout));//其他文件
		userUpgrade.setBlPhotos(getPhotos(enterpriseCodeLayout));//企业号码		
		// The agreement checkbox is found through the stored root view rather than a field.
		userUpgrade.setAgreeDealFlag(((CheckBox) view.findViewById(R.id.apply_for_deal)).isChecked());
		return userUpgrade;
	}

	/**
	 * Collects the string tags of the layout's children in order, skipping any that
	 * StringUtil.isEmpty rejects, so only tagged thumbnails are counted. The result is always a
	 * new list, empty when nothing qualifies.
	 */
	private List<String> getPhotos(LinearLayout linearLayout) {
		List<String> photos = new ArrayList<String>();
		int size = linearLayout.getChildCount();
		for (int i = 0; i < size; i++) {
			String url = (String)linearLayout.getChildAt(i).getTag();
			if(!StringUtil.isEmpty(url)){
				photos.add(url);
			}
		}
		return photos;
	}
}
