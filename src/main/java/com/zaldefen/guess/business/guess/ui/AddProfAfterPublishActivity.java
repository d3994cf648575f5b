/*
 * Attaches one picture as evidence to the guess whose id arrives in "guess_id_key". Tapping the
 * image offers the gallery or the camera. The picked bitmap is shown and uploaded right away, and
 * the returned URL is kept in profUrl. A long press adds a delete badge that resets the image and
 * the URL. The action bar's operator button sends that URL as a single evidence through
 * GuessLogic.addProf and, on success, returns the server's evidence list under "prof".
 */
package com.zaldefen.guess.business.guess.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.component.BadgeView;
import com.zaldefen.guess.business.common.component.Notification;
import com.zaldefen.guess.business.common.component.QCActionBar;
import com.zaldefen.guess.business.common.logic.LogicFactory;
import com.zaldefen.guess.business.common.module.GuessEvidence;
import com.zaldefen.guess.business.guess.logic.GuessLogic;
import com.zaldefen.guess.business.guess.logic.event.GuessEventArgs;
import com.zaldefen.guess.framework.event.EventArgs;
import com.zaldefen.guess.framework.event.EventId;
import com.zaldefen.guess.framework.event.EventListener;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.event.StatusEventArgs;
import com.zaldefen.guess.framework.ui.base.BaseActivity;
import com.zaldefen.guess.framework.util.BitmapUtils;
import com.zaldefen.guess.framework.util.StringUtil;
import com.zaldefen.guess.framework.util.UIUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AddProfAfterPublishActivity extends BaseActivity {
    private ImageView addProf;
    /**
     * Dialog entries: index 0 starts the gallery flow and index 1 the camera flow, matching the
     * switch in showImgPickDialog.
     */
    private String[] items = { "选择本地图片", "拍照" };
    private String guessId;
    /**
     * Stays null until an upload succeeds, and returns to null on a new upload or on deletion; the
     * operator button does nothing while it is empty.
     */
    private String profUrl;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        guessId = getIntent().getStringExtra("guess_id_key");
        setContentView(R.layout.activity_add_prof_after_publish);
        initActionBar();
        addProf = (ImageView) findViewById(R.id.guess_prof_pic);
        addProf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImgPickDialog();
            }
        });
        addProf.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
            	// A new badge is attached on each long press; tapping it hides only that badge.
            	final BadgeView badge = new BadgeView(getActivity());
                badge.setBackgroundResource(R.drawable.ic_guess_pic_delete);
                badge.setHideOnNull(false);
                badge.setTargetView(v);
                badge.setText(" ");
                badge.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// Restores the placeholder image and forgets the uploaded URL. The
						// evidence is not sent until the operator button is pressed.
						addProf.setImageResource(R.drawable.ic_publish_guess_add);
                        profUrl = null;
                        v.setVisibility(View.GONE);
					}
                });
                // Returning true consumes the long press, so releasing it does not fire the click
                // listener.
                return true;
            }
        });

    }
    
    private void showImgPickDialog() {
        new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.common_add_pic)).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case 0:
                    Intent intentFromGallery = new Intent();
                    intentFromGallery.setType("image/*"); // 设置文件类型
                    intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
                    // The request codes 0 and 1 must match the cases in onActivityResult.
                    startActivityForResult(intentFromGallery, 0);
                    break;
                case 1:
                    Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // 判断存储卡是否可以用，可用进行存储
                    // The camera is told to write to DCIM/dynImage.jpg only when storage is
                    // available. onActivityResult reads the photo back from the same path rather
                    // than from the returned intent.
                    if (UIUtil.hasSdcard()) {
                        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                        intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path, "dynImage.jpg")));
                    }
                    startActivityForResult(intentFromCapture, 1);
                    break;
                default:
                	break;
                }
            }
        }).setNegativeButton(getResources().getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bitmap imageBitmap;
        // Any result other than RESULT_CANCELED is handled, and each successful pick starts a new
        // upload.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
            case 0:
                // The gallery result carries the picked image's URI in the returned intent.
                Uri imgUri = data.getData();
                imageBitmap = BitmapUtils.getImageFromSDCard(imgUri.toString(), 0, this);
                saveDynPicture(imageBitmap,imgUri.toString());
                addProf.setImageBitmap(imageBitmap);
                break;
            case 1:
                // Storage is checked again here; without it the photo cannot be read back and only
                // a notice is shown.
                if (UIUtil.hasSdcard()) {
                    File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                    File tempFile = new File(path, "dynImage.jpg");
                    Uri cameraUri = Uri.fromFile(tempFile);
                    imageBitmap = BitmapUtils.getImageFromSDCard(cameraUri.toString(), 1, this);
                    saveDynPicture(imageBitmap,cameraUri.toString());
                    addProf.setImageBitmap(imageBitmap);
                } else {
                	Notification.showNotification(getActivity(), getResources().getString(R.string.common_no_sd_card));
                }
                break;
            default:
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Uploads the picture. profUrl is cleared when the upload starts and set only on success; on
     * failure a notice is shown.
     */
    private void saveDynPicture(Bitmap photo, String uri) {
        profUrl = null;
        GuessLogic guessLogic = (GuessLogic) LogicFactory.self().get(LogicFactory.Type.Guess);
        guessLogic.savePic(photo, (byte) 0, createUIEventListener(new EventListener() {
            @Override
            public void onEvent(EventId id, EventArgs args) {
                stopLoading();
                GuessEventArgs e = (GuessEventArgs) args;
                OperErrorCode errCode = e.getErrCode();
                switch (errCode) {
                case Success:
                    profUrl = e.getPicURL();
                    break;
                default:
                    Notification.showNotification(getActivity(), getString(R.string.guess_upload_pic_error));
                    break;
                }
            }
        }));
        // Started after the request is issued; the callback's stopLoading ends it whatever the
        // outcome.
        startLoading();
    }
    
	private void initActionBar() {
		QCActionBar bar = (QCActionBar) findViewById(R.id.action_bar);
		ImageView imageLeft = (ImageView) bar.findViewById(R.id.bar_left);
		imageLeft.setImageResource(R.drawable.ic_common_back);
		
		LinearLayout iconLinear = (LinearLayout) bar.findViewById(R.id.iconLinear);
		LinearLayout operatorLinear = (LinearLayout) bar.findViewById(R.id.operatorLinear);
		TextView title = (TextView) bar.findViewById(R.id.title);
		title.setText(getResources().getString(R.string.publish_guess_prof_title));
		
		iconLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		operatorLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends nothing until an upload has succeeded, so pressing the button mid-upload
				// or after deletion is ignored.
				if (!StringUtil.isEmpty(profUrl)) {
					List<GuessEvidence> evidences = new ArrayList<GuessEvidence>();
					GuessEvidence evidence = new GuessEvidence();
					// Builds a list holding exactly one evidence with type 1 and the uploaded file
					// URL.
					evidence.setEvidenceType(1);
					evidence.setFileUrl(profUrl);
					evidences.add(evidence);
					addProf(evidences);
				}
			}
		});
	}
	
    /**
     * Submits the evidence for guessId. On success the screen closes with the server's evidence
     * list; any failure shows a generic notice and keeps the screen open, so the user can retry.
     */
    private void addProf(final List<GuessEvidence> evidences) {
        GuessLogic guessLogic = (GuessLogic) LogicFactory.self().get(LogicFactory.Type.Guess);
        guessLogic.addProf(guessId, evidences, createUIEventListener(new EventListener() {
            @Override
            public void onEvent(EventId id, EventArgs args) {
                OperErrorCode errCode = ((StatusEventArgs) args).getErrCode();
                GuessEventArgs gargs = (GuessEventArgs)args;
                switch (errCode) {
                case Success:
                	Intent intent = new Intent();
                	// Returns the evidences from the response rather than the list that was sent.
                	intent.putExtra("prof", (Serializable)gargs.getEvidences());
                	setResult(RESULT_OK, intent);
                	finish();
                	break;
                default:
                	Notification.showNotification(getActivity(), getString(R.string.error_code_unknown));
                	break;
                }
            }
        }));
    }

}
