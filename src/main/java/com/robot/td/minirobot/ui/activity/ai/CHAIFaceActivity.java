/*
 * Takes a photo with CameraView, scales it to 500 pixels wide, saves it as a JPEG on external
 * storage and uploads it to one of two face-detection endpoints picked from a list. The shutter
 * handler stamps startTime, the camera callback stamps captureTime and compressTime, and the
 * upload callback stamps responseTime; the result screen shows the differences between these four
 * shared fields. The name shown in interfaceType, set through the picker, decides both the upload
 * URL and how the JSON reply is turned into text. The camera is started in onResume and stopped in
 * onPause.
 */
package com.robot.td.minirobot.ui.activity.ai;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.android.cameraview.CameraView;
import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.BaseActivity;
import com.robot.td.minirobot.utils.DialogUtils;
import com.robot.td.minirobot.utils.LogUtils;
import com.robot.td.minirobot.utils.http.CHBaseCallback;
import com.robot.td.minirobot.utils.http.CHOkHttpHelper;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Holds the views and the per-capture state that the click handlers and the camera and upload
 * callbacks read and write.
 */
public class CHAIFaceActivity extends BaseActivity {
    public CameraView cameraView;
    public ImageView photoBtn, flashBtn, changeBtn;
    public TextView tips, interfaceType;

    /**
     * Wall-clock milliseconds for one capture cycle: shutter press, picture received, file
     * written, server reply; only their differences are displayed.
     */
    public long startTime, captureTime, compressTime, responseTime;

    /**
     * Parallel arrays indexed by flashIndex: flashIcons[i] is the icon for flashModes[i], so both
     * need the same length and order.
     */
    public static final int[] flashModes = new int[]{CameraView.FLASH_AUTO, CameraView.FLASH_OFF, CameraView.FLASH_ON};
    public static final int[] flashIcons = new int[]{R.drawable.icon_flash_auto, R.drawable.icon_flash_off, R.drawable.icon_flash_on};
    /**
     * Starts at 0 as a field default, matching FLASH_AUTO; this class does not set the camera's
     * flash until the flash button is pressed.
     */
    public int flashIndex;

    /**
     * Built on the first tap of interfaceType and reused for later taps.
     */
    public OptionsPickerView pickerView;

    /**
     * Picker items and also the values uploadFace compares against; index 0 selects the plain face
     * endpoint.
     */
    public ArrayList<String> interfaceNames;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ch_activity_ai_face);

        cameraView = findViewById(R.id.camera);
        photoBtn = findViewById(R.id.photoBtn);
        flashBtn = findViewById(R.id.flashBtn);
        changeBtn = findViewById(R.id.changeBtn);
        tips = findViewById(R.id.tips);
        interfaceType = findViewById(R.id.interfaceType);

        findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (cameraView != null) {
            cameraView.addCallback(new CameraView.Callback() {
                @Override
                public void onPictureTaken(CameraView cameraView, byte[] data) {
                    super.onPictureTaken(cameraView, data);
                    captureTime = System.currentTimeMillis();

                    // 获取到默认大小的相片
                    Bitmap defaultBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

                    // 创建符合大小的相片
                    int desWidth = 500;
                    // Keeps the aspect ratio at a fixed width of 500, multiplying before dividing
                    // so integer division loses little: a 4000x3000 photo gives 3000 * 500 / 4000
                    // = 375.
                    int desHeight = defaultBitmap.getHeight() * desWidth / defaultBitmap.getWidth();
                    Bitmap desBitmap = Bitmap.createBitmap(desWidth, desHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(desBitmap);

                    Rect desRect = new Rect(0, 0, desBitmap.getWidth(), desBitmap.getHeight());

                    // A null source rect takes the whole photo, and the destination rect covering
                    // the new bitmap scales it to 500 x desHeight.
                    canvas.drawBitmap(defaultBitmap, null, desRect, null);

                    OutputStream outputStream = null;
                    // True once the whole photo is written; only then is it uploaded.
                    boolean written = false;
                    // Every capture uses the same fixed name in the external storage root, so each
                    // new photo overwrites the previous one.
                    File file = new File(Environment.getExternalStorageDirectory(), "face_picture.jpeg");
                    try {
                        // openOutputStream can return null, which the next check handles by
                        // leaving written false.
                        outputStream = getContentResolver().openOutputStream(Uri.fromFile(file));
                        if (outputStream != null) {
                            // compress returns false when encoding fails; 90 is the JPEG quality
                            // on the 0 to 100 scale.
                            written = desBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                        }
                    } catch (IOException e) {
                        // Only IOException is caught here, e.g. a FileNotFoundException when the
                        // file cannot be created; written stays false.
                        Log.e("android", "Cannot open file: " + file, e);
                    } finally {
                        // The stream is closed before the upload below so all JPEG bytes are on
                        // disk when the file is read.
                        if (outputStream != null) {
                            try {
                                outputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        // This is in finally, so the timestamp is taken even when opening the
                        // file threw. A photo that was not written is not uploaded: no previous
                        // capture is sent in its place, and the failure is shown as an upload's.
                        compressTime = System.currentTimeMillis();

                        if (written) {
                            uploadFace(file);
                        } else {
                            // Reached when the stream was null, opening threw, or compress failed.
                            showErrorDialog(null);
                        }
                    }
                }
            });
        }

        // Shutter: startTime is stamped before takePicture so the capture time covers the camera's
        // own delay.
        photoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cameraView != null) {
                    startTime = System.currentTimeMillis();

                    cameraView.takePicture();

                    // Clears the previous result while the new photo is taken and uploaded.
                    tips.setText("");
                }
            }
        });

        flashBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cameraView != null) {
                    // Cycles 0 → 1 → 2 → 0, i.e. auto → off → on → auto, with the icon and the
                    // camera mode updated from the same index.
                    flashIndex = (flashIndex + 1) % flashModes.length;
                    flashBtn.setImageResource(flashIcons[flashIndex]);

                    cameraView.setFlash(flashModes[flashIndex]);
                }
            }
        });

        changeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cameraView != null) {
                    // The facing is read before switching, so the visibility below uses the old
                    // side: leaving the front camera shows the flash button, moving to the front
                    // hides it.
                    int facing = cameraView.getFacing();
                    cameraView.setFacing(facing == CameraView.FACING_FRONT ? CameraView.FACING_BACK : CameraView.FACING_FRONT);

                    flashBtn.setVisibility(facing == CameraView.FACING_FRONT ? View.VISIBLE : View.GONE);
                }
            }
        });

        // The order here must match uploadFace, which treats index 0 as the plain face endpoint
        // and anything else as the attributes endpoint.
        interfaceNames = new ArrayList<>();
        interfaceNames.add("DetectFace");
        interfaceNames.add("DetectFaceAttributes");

        interfaceType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built lazily with a one-level list; later taps only show the existing picker.
                if (pickerView == null) {
                    OptionsPickerBuilder builder = new OptionsPickerBuilder(CHAIFaceActivity.this,
                            new OnOptionsSelectListener() {
                                @Override
                                public void onOptionsSelect(int options1, int options2, int options3, View view) {
                                    // options1 is the chosen index in interfaceNames; the text
                                    // written here is what uploadFace reads at the next upload.
                                    interfaceType.setText(interfaceNames.get(options1));
                                }
                            });
                    builder.setContentTextSize(16);
                    builder.setTitleText("接口选择");
                    pickerView = builder.build();
                    pickerView.setPicker(interfaceNames);
                }

                pickerView.show();
            }
        });
    }

    @Override
    public void onPause() {
        // Releases the camera when the screen leaves the foreground; onResume starts it again
        // after super.onResume.
        cameraView.stop();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        cameraView.start();
    }

    public final void uploadFace(File file) {
        // True only when the shown text is found at index 0 of interfaceNames; text at index 1 or
        // text matching no name gives false and so the attributes endpoint. Being final, the value
        // is fixed for this upload even if the picker changes before the reply.
        final boolean isFaceMode = interfaceNames.indexOf(interfaceType.getText()) == 0;

        // Sends the file under the name FileBody with CHOkHttpHelper's JPEG media type to the URL
        // chosen above.
        CHOkHttpHelper.getInstance().uploadFile(
                isFaceMode ? CHOkHttpHelper.detectFaceUrl : CHOkHttpHelper.detectFaceAttributesUrl,
                "FileBody",
                CHOkHttpHelper.imageJpegType,
                file,
                new CHBaseCallback() {
                    @Override
                    public void onFailure(IOException requestError) {
                        // A request failure leaves responseTime and the tips text unchanged and
                        // only shows the error dialog.
                        showErrorDialog(null);
                    }

                    @Override
                    public void onSuccess(String responseJson) {
                        // Stamped before parsing so the displayed recognition time covers upload
                        // and server work, not JSON handling.
                        responseTime = System.currentTimeMillis();

                        LogUtils.error("===" + responseJson);
                        JSONObject jsonObject = JSON.parseObject(responseJson);
                        // fastjson's getBooleanValue yields false when the key is missing, so a
                        // reply without success is treated as no face found.
                        if (jsonObject.getBooleanValue("success")) {
                            JSONObject entity = jsonObject.getJSONObject("entity");
                            String tipsText;
                            if (isFaceMode) {
                                // Worked timing example: startTime 1000, captureTime 1400,
                                // compressTime 1550, responseTime 2300 give 400, 150 and 750 ms,
                                // and a total of 1300 ms, the sum of the three.
                                tipsText = "拍照时间：" + (captureTime - startTime) + "ms\n"
                                        + "压缩时间：" + (compressTime - captureTime) + "ms\n"
                                        + "识别时间：" + (responseTime - compressTime) + "ms\n"
                                        + "总计时间：" + (responseTime - startTime) + "ms\n";

                                // Gender is a score here, not a code: 50 or more shows 男 and below
                                // shows 女, so 49 gives 女.
                                tipsText += "性别：" + (entity.getIntValue("Gender") >= 50 ? "男" : "女") + "\n";
                                tipsText += "年龄：" + entity.getIntValue("Age") + "\n";
                                tipsText += "表情：" + entity.getIntValue("Expression") + "（0：正常 ~ 100：大笑）\n";
                                tipsText += "上下偏移：" + entity.getIntValue("Pitch") + "°\n";
                                tipsText += "左右偏移：" + entity.getIntValue("Yaw") + "°\n";
                                tipsText += "平面旋转：" + entity.getIntValue("Roll") + "°\n";
                                tipsText += "魅力值：" + entity.getIntValue("Beauty") + "\n";
                                // Hat, Mask and EyeOpen are booleans in this reply and are shown
                                // as 有 or 没有.
                                tipsText += "是否有帽子：" + (entity.getBooleanValue("Hat") ? "有" : "没有") + "\n";
                                tipsText += "是否有口罩：" + (entity.getBooleanValue("Mask") ? "有" : "没有") + "\n";
                                tipsText += "双眼是否睁开：" + (entity.getBooleanValue("EyeOpen") ? "有" : "没有") + "\n";

                                // In this reply Hair holds plain integer codes used directly as
                                // array indexes, e.g. Length 3 → lengthTexts[3] = 长发; each code
                                // must fall within its array.
                                JSONObject hair = entity.getJSONObject("Hair");
                                String[] lengthTexts = {"光头", "短发", "中发", "长发", "绑发"};
                                String[] bangTexts = {"有刘海", "无刘海"};
                                String[] colorTexts = {"黑色", "金色", "棕色", "灰白色"};
                                tipsText += "头发长度：" + lengthTexts[hair.getIntValue("Length")] + "\n";
                                tipsText += "刘海：" + bangTexts[hair.getIntValue("Bang")] + "\n";
                                tipsText += "头发颜色：" + colorTexts[hair.getIntValue("Color")] + "\n";
                            } else {
                                // In the attributes reply each feature is an object whose Type
                                // field indexes a label array, e.g. Emotion.Type 1 →
                                // emotionTexts[1] = 高兴; every array's order has to follow the
                                // server's code order.
                                String[] emotionTexts = {"自然", "高兴", "惊讶", "生气", "悲伤", "厌恶", "害怕"};
                                JSONObject eye = entity.getJSONObject("Eye");
                                String[] glassTexts = {"无眼镜", "戴普通眼镜", "戴墨镜"};
                                String[] eyeOpenTexts = {"眼睛睁开", "闭眼"};
                                String[] eyelidTexts = {"无双眼皮", "有双眼皮"};
                                String[] eyeSizeTexts = {"小眼睛", "普通眼睛", "大眼睛"};
                                JSONObject eyebrow = entity.getJSONObject("Eyebrow");
                                String[] densityTexts = {"淡眉", "浓眉"};
                                String[] curveTexts = {"眉毛不弯", "眉毛弯曲"};
                                String[] eyebrowLengthTexts = {"短眉毛", "长眉毛"};
                                String[] genderTexts = {"男性", "女性"};
                                JSONObject hair = entity.getJSONObject("Hair");
                                String[] lengthTexts = {"光头", "短发", "中发", "长发", "绑发"};
                                String[] bangTexts = {"有刘海", "无刘海"};
                                String[] colorTexts = {"黑色头发", "金色头发", "棕色头发", "灰白色头发"};
                                JSONObject hat = entity.getJSONObject("Hat");
                                String[] styleTexts = {"不戴帽子", "普通帽子", "头盔", "保安帽"};
                                String[] hatColorTexts = {"不戴帽子", "红色帽子", "黄色帽子", "蓝色系帽子", "黑色帽子", "灰白色帽子", "混色帽子"};
                                String[] maskTexts = {"无口罩", "有口罩不遮脸", "有口罩遮下巴", "有口罩遮嘴", "正确佩戴口罩"};
                                String[] mouthOpenTexts = {"不张嘴", "张嘴"};
                                String[] moustacheTexts = {"无胡子", "有胡子"};
                                String[] noseTexts = {"朝天鼻", "鹰钩鼻", "普通", "圆鼻头"};
                                String[] shapeTexts = {"方脸", "三角脸", "鹅蛋脸", "心形脸", "圆脸"};
                                String[] skinTexts = {"黄色皮肤", "棕色皮肤", "黑色皮肤", "白色皮肤"};
                                // Same four timing lines as the face mode, followed by one line
                                // per feature; Age, Beauty and Smile are plain integers, the rest
                                // are Type codes looked up in the arrays above.
                                tipsText = "拍照时间：" + (captureTime - startTime) + "ms\n"
                                        + "压缩时间：" + (compressTime - captureTime) + "ms\n"
                                        + "识别时间：" + (responseTime - compressTime) + "ms\n"
                                        + "总计时间：" + (responseTime - startTime) + "ms\n"
                                        + "年龄：" + entity.getIntValue("Age") + "\n"
                                        + "魅力值：" + entity.getIntValue("Beauty") + "\n"
                                        + "表情：" + emotionTexts[entity.getJSONObject("Emotion").getIntValue("Type")] + "\n"
                                        + "眼睛区域：" + glassTexts[eye.getJSONObject("Glass").getIntValue("Type")] + "、"
                                        + eyeOpenTexts[eye.getJSONObject("EyeOpen").getIntValue("Type")] + "、"
                                        + eyelidTexts[eye.getJSONObject("EyelidType").getIntValue("Type")] + "、"
                                        + eyeSizeTexts[eye.getJSONObject("EyeSize").getIntValue("Type")] + "\n"
                                        + "眉毛区域：" + densityTexts[eyebrow.getJSONObject("EyebrowDensity").getIntValue("Type")] + "、"
                                        + curveTexts[eyebrow.getJSONObject("EyebrowCurve").getIntValue("Type")] + "、"
                                        + eyebrowLengthTexts[eyebrow.getJSONObject("EyebrowLength").getIntValue("Type")] + "\n"
                                        + "性别：" + genderTexts[entity.getJSONObject("Gender").getIntValue("Type")] + "\n"
                                        + "头发区域：" + lengthTexts[hair.getJSONObject("Length").getIntValue("Type")] + "、" + bangTexts[hair.getJSONObject("Bang").getIntValue("Type")] + "、" + colorTexts[hair.getJSONObject("Color").getIntValue("Type")] + "\n"
                                        + "帽子：" + styleTexts[hat.getJSONObject("Style").getIntValue("Type")] + "、" + hatColorTexts[hat.getJSONObject("Color").getIntValue("Type")] + "\n"
                                        + "是否有口罩：" + maskTexts[entity.getJSONObject("Mask").getIntValue("Type")] + "\n"
                                        + "嘴巴：" + mouthOpenTexts[entity.getJSONObject("Mouth").getJSONObject("MouthOpen").getIntValue("Type")] + "\n"
                                        + "胡子：" + moustacheTexts[entity.getJSONObject("Moustache").getIntValue("Type")] + "\n"
                                        + "鼻子：" + noseTexts[entity.getJSONObject("Nose").getIntValue("Type")] + "\n"
                                        + "脸型：" + shapeTexts[entity.getJSONObject("Shape").getIntValue("Type")] + "\n"
                                        + "肤色：" + skinTexts[entity.getJSONObject("Skin").getIntValue("Type")] + "\n"
                                        + "微笑程度：" + entity.getIntValue("Smile") + "（0 ~ 100）";
                            }

                            // Replaces the text cleared at the shutter press with the whole result
                            // in one call.
                            tips.setText(tipsText);
                        } else {
                            // A reply whose success is false or missing ends here; the tips text
                            // stays empty from the shutter press.
                            DialogUtils.showMessageDialog(CHAIFaceActivity.this,
                                    "没有识别到人脸");
                        }
                    }
                });
    }
}
