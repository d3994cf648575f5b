/*
 * Offers three ways to start publishing a guess (take a photo, pick an image or write text) and a
 * cancel button that pops this fragment off the back stack. The camera and gallery buttons start
 * system activities for a result, with request code 1 for the camera and 0 for the gallery.
 * onActivityResult turns each result into an image URI string, passes it to
 * PublishGuessQuestionActivity under its own extra key, then pops the fragment. The text button
 * opens that activity directly with no extra.
 */
package com.zaldefen.guess.business.guess.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.component.Notification;
import com.zaldefen.guess.framework.ui.base.BaseFragment;
import com.zaldefen.guess.framework.util.UIUtil;

import java.io.File;

public class GuessSelectAddFragment extends BaseFragment implements View.OnTouchListener{
	private View view;
	
	private ImageButton addCamera;
	private ImageButton addPic;
	private ImageButton addText;
	private ImageButton addCancel;

	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_guess_select_add, container, false);
		view.setOnTouchListener(this);
		addCamera = (ImageButton)view.findViewById(R.id.main_add_camera);
		addPic = (ImageButton)view.findViewById(R.id.main_add_pic);
		addText = (ImageButton)view.findViewById(R.id.main_add_text);
		addCancel = (ImageButton)view.findViewById(R.id.btn_add_guess_cancel);
		
		addCamera.setMinimumHeight(addCamera.getWidth());
		addPic.setMinimumHeight(addPic.getWidth());
		addText.setMinimumHeight(addText.getWidth());
		
		addCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// With external storage present, the camera is told to write its picture to
				// dynImage.jpg in the public DCIM directory. Without storage, no output file is
				// given.
				if (UIUtil.hasSdcard()) {
					File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
					intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path, "dynImage.jpg")));
				}
				GuessSelectAddFragment.this.startActivityForResult(intentFromCapture, 1);
			}
		});

		addText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GuessSelectAddFragment.this.getActivity(), PublishGuessQuestionActivity.class);
				GuessSelectAddFragment.this.startActivity(intent);
			}
		});

		addPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentFromGallery = new Intent();
				intentFromGallery.setType("image/*"); // 设置文件类型
				intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
				GuessSelectAddFragment.this.startActivityForResult(intentFromGallery, 0);
			}
		});
		
		addCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GuessSelectAddFragment.this.getFragmentManager().popBackStack();
			}
		});
		
		return view;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than cancelled is handled, and the request code tells the two sources
		// apart.
		if (resultCode != Activity.RESULT_CANCELED) {
			switch (requestCode) {
			case 0:
				// The gallery returns the chosen image as the data URI of the result intent.
				Uri imgUri = data.getData();
				Intent picIntent = new Intent(GuessSelectAddFragment.this.getActivity(), PublishGuessQuestionActivity.class);
				picIntent.putExtra("guess_image_key", imgUri.toString());
				GuessSelectAddFragment.this.startActivity(picIntent);
				this.getFragmentManager().popBackStack();
				break;
			case 1:
				// The result is not read for a path here. The same DCIM/dynImage.jpg location used
				// at launch is rebuilt and passed on as a file URI string. Without storage the
				// user gets a no-SD-card notification and the fragment stays open.
				if (UIUtil.hasSdcard()) {
					File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
					File tempFile = new File(path, "dynImage.jpg");
					Uri cameraUri = Uri.fromFile(tempFile);
					
					Intent intent = new Intent(GuessSelectAddFragment.this.getActivity(), PublishGuessQuestionActivity.class);
					intent.putExtra("guess_camera_key", cameraUri.toString());
					GuessSelectAddFragment.this.startActivity(intent);
					this.getFragmentManager().popBackStack();
				} else {
					Notification.showNotification(this.getActivity(),
							this.getResources().getString(R.string.common_no_sd_card));
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

}
