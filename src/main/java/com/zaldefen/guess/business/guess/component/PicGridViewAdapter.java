/*
 * Backs a grid of chosen pictures for a guess being published. picList holds bitmaps, with a null
 * entry acting as the add slot, and files holds the matching File objects at the same indexes.
 * files is read when deleting or opening the gallery, so it must be set by then. Tapping the add
 * slot opens a dialog that starts the gallery picker or the camera for a result delivered to the
 * host activity. Long-pressing a picture shows a delete badge that removes it from both lists and
 * from imageFileHashMap. When use is 2, each picture can also be chosen as the answer, tracked in
 * selectPosition.
 */
package com.zaldefen.guess.business.guess.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.component.BadgeView;
import com.zaldefen.guess.business.common.component.SelfPhotoDirActivity;
import com.zaldefen.guess.business.common.module.File;
import com.zaldefen.guess.framework.util.UIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PicGridViewAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Activity activity;
    private List<Bitmap> picList;
    /**
     * Defaults to 0, so with use 2 the first picture shows as the chosen answer until another is
     * tapped.
     */
    private int selectPosition;
    private int use;
    /**
     * Index 0 opens the gallery and index 1 the camera, matching the which values handled in
     * showImgPickDialog.
     */
    private String[] items = new String[]{"选择本地图片", "拍照"};
    /**
     * Maps each chosen File to a string; the values are handed back to the gallery picker, and an
     * entry is dropped when its picture is deleted.
     */
    private HashMap<File, String> imageFileHashMap = new HashMap<File, String>();
    /**
     * Request codes that let the host activity tell gallery results from camera results.
     */
    private final static int IMAGE_REQUEST_CODE = 0;
    private final static int CAMERA_REQUEST_CODE = 1;
    /**
     * Set after the first gallery launch, so only later launches add the extra intent flags.
     */
    private boolean firstClick = false;

    public PicGridViewAdapter(LayoutInflater inflater, Activity activity) {
        this.inflater = inflater;
        this.activity = activity;
    }

    public HashMap<File, String> getImageFileHashMap() {
        return imageFileHashMap;
    }

    @Override
    public int getCount() {
        // Without a list set, the grid shows nothing.
        return picList == null ? 0 : picList.size();
    }

    @Override
    public Object getItem(int position) {
        return picList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new item view is inflated on every call and convertView is not reused, so listeners
        // and the confirm icon start from the layout defaults each time.
        View itemView = inflater.inflate(R.layout.layour_publish_guess_pic_item, null);
        final ImageView imageView = (ImageView) itemView.findViewById(R.id.guess_question_pic);
        LinearLayout guessAnswerLayout = (LinearLayout) itemView.findViewById(R.id.guess_answer_confirm_layout);
        final ImageView confirmImageView = (ImageView) itemView.findViewById(R.id.guess_answer_confirm);
        Bitmap bitmap = picList.get(position);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            int screenWidth = UIUtil.getScreenWidth(activity);
            // Thumbnails are square with side screenWidth / 3.6, e.g. 300 px on a 1080 px wide
            // screen.
            imageView.setLayoutParams(new LinearLayout.LayoutParams((int) (screenWidth / 3.6), (int) (screenWidth / 3.6)));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A fresh badge is attached to the pressed image on each long press; tapping
                    // it deletes the picture at this position.
                    BadgeView badge = new BadgeView(activity);
                    badge.setBackgroundResource(R.drawable.ic_guess_pic_delete);
                    badge.setHideOnNull(false);
                    badge.setTargetView(v);
                    badge.setText(" ");
                    badge.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // When the last entry is a picture rather than the add slot, a null
                            // slot is appended first, so an add slot reappears after the delete.
                            if (picList.get(picList.size() - 1) != null) {
                                picList.add(null);
                            }
                            // position is the index captured when this view was built; removing
                            // that same index from picList and files keeps the two lists aligned.
                            picList.remove(position);
                            File tempFile =  files.remove(position);
                            if(tempFile != null){
                                if(imageFileHashMap.containsKey(tempFile)){
                                    imageFileHashMap.remove(tempFile);
                                }
                            }
                            notifyDataSetChanged();

                        }
                    });

                    return false;
                }
            });
        } else {
            // Only the null add slot opens the picker.
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showImgPickDialog();
                }
            });
        }

        /*
        * 答案确定型竞猜选择答案
        */
        if (use == 2 && bitmap != null) {
            // Only real pictures can be answers; the confirm icon marks the one at selectPosition.
            guessAnswerLayout.setVisibility(View.VISIBLE);
            if (selectPosition == position) {
                confirmImageView.setImageResource(R.drawable.ic_common_confirm_main);
            }

            guessAnswerLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Updating selectPosition and refreshing rebuilds every item, so the previous
                    // choice loses its mark.
                    confirmImageView.setImageResource(R.drawable.ic_common_confirm_main);
                    selectPosition = position;
                    notifyDataSetChanged();
                }
            });
        }
        return itemView;
    }

    public void setPicList(List<Bitmap> picList) {
        this.picList = picList;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    private void showImgPickDialog() {
        new AlertDialog.Builder(activity)
                .setTitle(activity.getResources().getString(R.string.common_add_pic))
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                Intent intentFromGallery = new Intent(activity, SelfPhotoDirActivity.class);
                                // The picker receives the number of files already chosen under
                                // choose_pic_size and, when any exist, the strings from
                                // imageFileHashMap.
                                intentFromGallery.putExtra("choose_pic_size", files.size());
                                intentFromGallery.setType("image/*"); // 设置文件类型
                                // The extra flags are added only from the second gallery launch
                                // on.
                                if (firstClick) {
                                    intentFromGallery.addFlags(0x00002537);
                                }
                                firstClick = true;
                                intentFromGallery
                                        .setAction(Intent.ACTION_GET_CONTENT);
                                if (imageFileHashMap != null && imageFileHashMap.size() > 0) {
                                    SelfPhotoDirActivity.setPrePictureList(new ArrayList<String>(imageFileHashMap.values()));
                                }
                                activity.startActivityForResult(intentFromGallery,
                                        IMAGE_REQUEST_CODE);
                                break;
                            case 1:

                                Intent intentFromCapture = new Intent(
                                        "android.media.action.IMAGE_CAPTURE");
                                // 判断存储卡是否可用，存储照片文件
                                if (UIUtil.hasSdcard()) {
                                    java.io.File path = Environment
                                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                                    intentFromCapture.putExtra(
                                            MediaStore.EXTRA_OUTPUT,
                                            Uri.fromFile(new java.io.File(path, "dynImage.jpg")));
                                    intentFromCapture.putExtra("android.intent.extra.videoQuality", 1);

                                }

                                activity.startActivityForResult(intentFromCapture,
                                        CAMERA_REQUEST_CODE);
                                break;
                        }
                    }
                }).setNegativeButton(activity.getResources().getString(R.string.common_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Kept index-aligned with picList; deleting a picture removes the File at the same index.
     */
    private List<File> files;

    public List<File> getFiles() {
        return files;
    }

    public void setFiles(List<File> files) {
        this.files = files;
    }

    public int getUse() {
        return use;
    }

    /**
     * A value of 2 turns on answer selection in getView; other values only show pictures.
     */
    public void setUse(int use) {
        this.use = use;
    }

    /**
     * Index of the picture marked as the answer; it only has meaning when use is 2.
     */
    public int getSelectPosition() {
        return selectPosition;
    }

}
