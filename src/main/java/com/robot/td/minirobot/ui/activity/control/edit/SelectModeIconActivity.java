/*
 * Picks an icon image, either for the mode in Global (type 0) or for a program (type 1). It hosts
 * CHModelIconSelectFragment and adds a gallery button and a camera button, each of which asks for
 * runtime permissions before launching its picker. Results go through onActivityResult in a fixed
 * chain: camera (100) or gallery (101) leads to a square crop in ClipImageActivity (102). The
 * cropped image is then decoded and encoded as a string through BitmapUtils. photoFile links
 * openCamera to the camera result.
 */
package com.robot.td.minirobot.ui.activity.control.edit;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.ui.activity.bg.CHBGFrameLayoutActivity;
import com.robot.td.minirobot.ui.fragment.control.icon.CHModelIconSelectFragment;
import com.robot.td.minirobot.utils.BitmapUtils;
import com.robot.td.minirobot.utils.FileUtil;
import com.robot.td.minirobot.utils.Global;
import com.robot.td.minirobot.utils.Utils;
import com.robot.td.minirobot.widget.headimage.ClipImageActivity;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.util.List;

public class SelectModeIconActivity extends CHBGFrameLayoutActivity {
    // 相机拍照的输出文件
    public File photoFile;

    @Override
    public void initViews() {
        super.initViews();
        CHModelIconSelectFragment fragment = new CHModelIconSelectFragment();
        // The "Select_Icon_Type" extra defaults to 0 and is read again in onActivityResult to
        // decide where the finished icon goes.
        fragment.iconType = getIntent().getIntExtra("Select_Icon_Type", 0);
        setMenuFragment(fragment);
    }

    public final void openCamera() {
        Log.d("evan", "*****************打开相机********************");
        // The file is named from the current time in milliseconds inside an "image" directory on
        // external storage, so each capture gets a new file.
        photoFile = new File(FileUtil.createDir(Environment.getExternalStorageDirectory().getPath() + "/image/"), System.currentTimeMillis() + ".jpg");
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cameraIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", photoFile);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        } else {
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        }
        startActivityForResult(cameraIntent, 100);
    }

    public final void openGallery() {
        Log.d("evan", "*****************打开图库********************");
        Intent openAlbumIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The gallery is wrapped in a chooser, and its result arrives under request code 101.
        startActivityForResult(Intent.createChooser(openAlbumIntent, "请选择图片"), 101);
    }

    /**
     * A null URI returns without cropping. Otherwise the image is sent to ClipImageActivity for a
     * square crop, and the result comes back as request 102.
     */
    public void startClip(Uri uri) {
        if (uri == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, ClipImageActivity.class);
        intent.putExtra("type", ClipImageActivity.TYPE_SQUARE);
        intent.setData(uri);
        startActivityForResult(intent, 102);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri uri = null;
        switch (requestCode) {
            case 100: // 如果是调用相机拍照时
                if (resultCode == RESULT_OK)
                    //调用剪切功能
                    startClip(Uri.fromFile(photoFile));
                break;
            case 101: // 如果是直接从相册获取
                if (resultCode == RESULT_OK)
                    startClip(data.getData());
                break;
            case 102:
                if (resultCode == RESULT_OK) {
                    // The cropped image URI is resolved to a file path, decoded into a Bitmap, and
                    // compressed as JPEG into a string for storage.
                    uri = data.getData();
                    if (uri == null) {
                        return;
                    }
                    String path = FileUtil.getPathFromUri(getApplicationContext(), uri);
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    String iconStr = BitmapUtils.bitmapToString(bitmap, Bitmap.CompressFormat.JPEG);
                    int type = getIntent().getIntExtra("Select_Icon_Type", 0);
                    // Type 0 stores the icon on the Global mode and opens EditModelActivity. Type
                    // 1 hands the string back to the caller under the "program_icon" extra. Any
                    // other type finishes without storing the icon.
                    if (type == 0) {
                        Global.getMode().setIconStr(iconStr);
                        startActivity(new Intent(SelectModeIconActivity.this, EditModelActivity.class));
                    } else if (type == 1) {
                        Intent result = new Intent();
                        result.putExtra("program_icon", iconStr);
                        setResult(0, result);
                    }
                    finish();
                }
                break;
        }
    }

    @Override
    public void initData() {
        super.initData();
        // editButton opens the gallery. It needs READ_EXTERNAL_STORAGE; if permission is refused,
        // a toast is shown and nothing opens.
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开图库
                AndPermission.with(SelectModeIconActivity.this)
                        .runtime()
                        .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        .onGranted(new Action<List<String>>() {
                            @Override
                            public void onAction(List<String> data) {
                                openGallery();
                            }
                        })
                        .onDenied(new Action<List<String>>() {
                            @Override
                            public void onAction(List<String> data) {
                                Utils.showToast(R.string.no_permission);
                            }
                        })
                        .start();
            }
        });
        // addButton opens the camera. It needs CAMERA plus WRITE_EXTERNAL_STORAGE, because the
        // photo is written to external storage.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndPermission.with(SelectModeIconActivity.this)
                        .runtime()
                        .permission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .onGranted(new Action<List<String>>() {
                            @Override
                            public void onAction(List<String> data) {
                                openCamera();
                            }
                        })
                        .onDenied(new Action<List<String>>() {
                            @Override
                            public void onAction(List<String> data) {
                                Utils.showToast(R.string.no_permission);
                            }
                        })
                        .start();
            }
        });
    }

    @Override
    public void initWindow() {
        super.initWindow();
        titleView.setText(R.string.select_icon);
        // Both title bar buttons are made visible here and given album and photo images that match
        // the gallery and camera actions set up in initData.
        editButton.setVisibility(View.VISIBLE);
        addButton.setVisibility(View.VISIBLE);
        editButton.setActualImageResource(R.drawable.album_edu_deep);
        addButton.setActualImageResource(R.drawable.photo_edu_deep);
    }
}
