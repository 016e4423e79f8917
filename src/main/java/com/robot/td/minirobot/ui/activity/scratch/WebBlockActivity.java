/*
 * Hosts the graphical block-programming canvas and bridges it to JavaScript through JsInterface,
 * registered as jsCallJavaInterface. initPresenter picks the workspace source from the launch
 * intent: a default program fetched over HTTP, a stored project looked up by name, or a practice
 * template with its tip page. With none of these, it tells the page to start loading. Saving runs
 * from the page's onSaveCode through icon selection (request 0), the name dialog and
 * showSaveSuccess, which inserts or updates the stored mode. Page prompts are answered through the
 * shared jsPromptResult, either from the input dialog or from the video picker (request 2).
 */
package com.robot.td.minirobot.ui.activity.scratch;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Bind;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.MyApplication;
import com.robot.td.minirobot.model.db.DBUtils3_0;
import com.robot.td.minirobot.model.db.bean.ModeBean;
import com.robot.td.minirobot.model.db.bean.ShortcutBean;
import com.robot.td.minirobot.ui.activity.control.edit.SelectModeIconActivity;
import com.robot.td.minirobot.ui.view.CHShowSensorTipsDialog;
import com.robot.td.minirobot.utils.DialogUtils;
import com.robot.td.minirobot.utils.Global;
import com.robot.td.minirobot.utils.ProgroamUtils;
import com.robot.td.minirobot.utils.ResUtils;
import com.robot.td.minirobot.utils.SpUtils;
import com.robot.td.minirobot.utils.Utils;
import com.robot.td.minirobot.utils.http.CHBaseCallback;
import com.robot.td.minirobot.utils.http.CHOkHttpHelper;
import com.robot.td.minirobot.widget.tbs.X5WebView;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * 图形化编程画布。
 */
public class WebBlockActivity extends CHBlockActivity {

    @Bind(R.id.tipWebView)
    public X5WebView tipWebView;
    @Bind(R.id.unfoldBtn)
    public ImageView mUnfoldBtn;
    @Bind(R.id.practiceComplete)
    public ImageView mPracticeComplete;
    public AlertDialog inputDialog;
    public EditText inputEdit;
    /**
     * Set by showInputDialog before each show; the dialog's confirm listener is built only once,
     * so it reads this value at click time to choose its branch.
     */
    public int inputType;//0项目名称,1内容,2变量名称
    public String programName;
    /**
     * A string icon from the intent or the icon picker takes precedence; programIcon is filled
     * only when no string icon came back.
     */
    public String programIconStr;//项目图标
    public Integer programIcon;//项目图标id
    /**
     * True when the DEFAULT_PROGRAM extra is non-empty; onSaveCode then shows a tip instead of
     * saving.
     */
    public boolean defaultProgram;//默认项目不允许重新编辑
    /**
     * The value -1 means a normal project. Any other value n selects the template xml, the tip
     * page n.html and, on a passing check, the checkpoint key practice_checkpoint_(n+2).
     */
    public int hintProgram = -1;//提示模板
    /**
     * Stays null until a stored project is loaded or the first save happens; showSaveSuccess
     * inserts while it is null and updates afterwards.
     */
    public ModeBean mode;

    @Override
    public void initWindow() {
        super.initWindow();
        if (getIntent() != null) {
            hintProgram = getIntent().getIntExtra("hint_program", -1);
        }
        // The page reaches onSaveCode, onCheckCode and runBtnOnClick through this name.
        tbsWebView.addJavascriptInterface(new JsInterface(), "jsCallJavaInterface");
    }

    @Override
    public void initPresenter() {
        super.initPresenter();
        Intent intent = getIntent();
        if (intent != null) {
            programName = intent.getStringExtra("program_name");
            String defaultUrl = intent.getStringExtra("DEFAULT_PROGRAM");
            defaultProgram = defaultUrl != null && defaultUrl.length() > 0;
            programIconStr = intent.getStringExtra("program_icon");
            String updateTime = intent.getStringExtra("Update_Time");
            if (programName != null) {
                if (defaultProgram) {
                    // Fetches the default program from defaultUrl and returns at once. The
                    // workspace is loaded later in the callback, and the LoadingStart call at the
                    // end of this method is skipped.
                    CHOkHttpHelper.getInstance().getRequestWithParam(defaultUrl, updateTime, new CHBaseCallback() {
                        @Override
                        public void onSuccess(String response) {
                            // Loads only if no workspace xml has been set yet; a response arriving
                            // after savedCodeXml was filled is ignored.
                            if (savedCodeXml == null) {
                                //URL编码，空格编码为%20
                                try {
                                    // URLEncoder turns spaces into '+' and a literal plus into
                                    // %2B, so replacing '+' afterwards touches only spaces: "a
                                    // b+c" becomes "a+b%2Bc" and then "a%20b%2Bc".
                                    savedCodeXml = URLEncoder.encode(response.trim(), "UTF-8").replaceAll("\\+", "%20");
                                    loadWorkspace(savedCodeXml);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }

                            }
                        }

                        @Override
                        public void onFailure(IOException e) {

                        }
                    });
                    return;
                }
                // A stored project with this name supplies the icon and xml; if none exists, the
                // code falls through to the practice-template check.
                mode = DBUtils3_0.queryModeByName(programName);
                if (mode != null) {
                    programIcon = mode.getIcon();
                    programIconStr = mode.getIconStr();
                    savedCodeXml = mode.getProgram();
                    loadWorkspace(savedCodeXml);
                    return;
                }
            }
            // Practice mode loads the template xml and shows the tip panel. For hintProgram 2, the
            // tip page is ScratchPractice/simple/2.html from the app assets.
            if (hintProgram != -1) {
                loadWorkspace(ProgroamUtils.getDefaultProjectXml(hintProgram));
                tipWebView.setVisibility(View.VISIBLE);
                mUnfoldBtn.setVisibility(View.VISIBLE);
                String url = "file:///android_asset/ScratchPractice/simple/" + hintProgram + ".html";
                tipWebView.loadUrl(url);
                return;
            }
        }
        // Reached when no default, stored or practice program was loaded, including a name with no
        // stored row or a missing intent.
        tbsWebView.callJsFunction("window.FileHelper.LoadingStart");
    }

    @Override
    public void showSaveSuccess() {
        // On the first save, the project takes the mode from Global and fills in the current name,
        // icons and xml. Each shortcut from Global is renamed to programName, and then both are
        // inserted. Later saves only write the new xml.
        if (mode == null) {
            mode = Global.getMode();
            mode.setName(programName);
            mode.setIcon(programIcon);
            mode.setIconStr(programIconStr);
            mode.setProgram(savedCodeXml);
            List<ShortcutBean> shortcuts = Global.getShortcuts();
            for (int i = 0; i < shortcuts.size(); i++) {
                shortcuts.get(i).setName(programName);
            }
            DBUtils3_0.insertMode(mode);
            DBUtils3_0.insertShortcuts(shortcuts);
        } else {
            mode.setProgram(savedCodeXml);
            DBUtils3_0.updateMode(mode);
        }
        super.showSaveSuccess();
    }

    @Override
    public void onPageLoaded() {
        super.onPageLoaded();
        if (hintProgram == -1) {
            //非入门程序，显示提示
            CHShowSensorTipsDialog.showTips(WebBlockActivity.this);
        }
    }

    /**
     * 显示练习完成
     */
    public final void playPracticeCompleteAnimation() {
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The GONE check starts the animation only once; later calls while the image is
                // visible do nothing.
                if (mPracticeComplete.getVisibility() == View.GONE) {
                    mPracticeComplete.setVisibility(View.VISIBLE);
                    AnimationDrawable animationDrawable = new AnimationDrawable();
                    int[] imageArray = new int[]{R.drawable.practice_complete_1, R.drawable.practice_complete_2
                            , R.drawable.practice_complete_3, R.drawable.practice_complete_4
                            , R.drawable.practice_complete_5, R.drawable.practice_complete_6
                            , R.drawable.practice_complete_7, R.drawable.practice_complete_8
                            , R.drawable.practice_complete_9, R.drawable.practice_complete_10
                            , R.drawable.practice_complete_11
                    };
                    for (int i : imageArray) {
                        animationDrawable.addFrame(ResUtils.getDrawable(i), 150);
                    }
                    // Eleven frames of 150 ms give a 1650 ms cycle, which repeats because the
                    // animation is not one-shot.
                    animationDrawable.setOneShot(false);
                    mPracticeComplete.setBackground(animationDrawable);
                    animationDrawable.start();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request 0 is the icon picker started by onSaveCode. A resultCode of 0 with data means an
        // icon came back, and the name dialog is then posted to the main handler to run after this
        // callback.
        if (requestCode == 0 && resultCode == 0 && intent != null) {
            programIconStr = intent.getStringExtra("program_icon");
            if (programIconStr == null) {
                // Read from the same key as an int, defaulting to 0, only when no string icon was
                // returned.
                programIcon = intent.getIntExtra("program_icon", 0);
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showInputDialog(0, "");
                }
            });

        } else if (requestCode == 2 && intent != null) {
            // Reads the title and _data columns of the first row; getColumnIndexOrThrow throws if
            // a column is missing, and the pending prompt is then cancelled. If the cursor is
            // empty, the pending prompt is not answered.
            Uri originalUri = intent.getData();
            Cursor cursor = getContentResolver().query(originalUri, null, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                        String videoPath = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                        // The title gets a fixed marker prefix. The title-to-path pair is stored
                        // in the application's extras, so the video path can be found from the
                        // text returned to the page.
                        title = "\uD83C\uDFAC" + title;
                        MyApplication.getInstance().extras.put(title, videoPath);
                        jsPromptResult.confirm(title);
                    }
                } catch (IllegalArgumentException e) {
                    jsPromptResult.cancel();
                } finally {
                    cursor.close();
                }
            }
        } else if (requestCode == 2 && jsPromptResult != null) {
            jsPromptResult.cancel();
        }
    }

    /**
     * The page's prompt: "text" and "variable" ask with the input dialog, "movie" picks a video
     * (answered in onActivityResult 2), anything else is a number.
     */
    @Override
    public void showPrompt(String message, String defaultValue) {
        if ("text".equals(message) || "variable".equals(message)) {
            // "text" opens type 1, whose answer is wrapped in curly quotes; "variable" opens type
            // 2, whose answer is returned as typed.
            showInputDialog("text".equals(message) ? 1 : 2, defaultValue);
        } else if ("movie".equals(message)) {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI), 2);
        } else {
            super.showPrompt(message, defaultValue);
        }
    }

    @Override
    public void initData() {
        super.initData();
        mUnfoldBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selected means the tip panel is shown; the flag is flipped before toggleTip
                // reads it.
                mUnfoldBtn.setSelected(!mUnfoldBtn.isSelected());
                toggleTip(mUnfoldBtn.isSelected());
            }
        });
    }

    /**
     * 隐藏/显示提示
     */
    public final void toggleTip(boolean isShow) {
        // Both views slide right by the tip width minus half the button width: a 400 px tip and a
        // 60 px button give 370 px. Hiding runs the same 500 ms animations back to 0 and turns the
        // button from -180 back to 0 degrees.
        float moveLength = tipWebView.getWidth() - mUnfoldBtn.getWidth() / 2.0f;

        if (isShow) {
            ObjectAnimator.ofFloat(tipWebView, "translationX", 0, moveLength).setDuration(500).start();
            ObjectAnimator.ofFloat(mUnfoldBtn, "translationX", 0, moveLength).setDuration(500).start();
            ObjectAnimator.ofFloat(mUnfoldBtn, "rotation", 0, -180).setDuration(500).start();
            return;
        }
        ObjectAnimator.ofFloat(tipWebView, "translationX", moveLength, 0).setDuration(500).start();
        ObjectAnimator.ofFloat(mUnfoldBtn, "translationX", moveLength, 0).setDuration(500).start();
        ObjectAnimator.ofFloat(mUnfoldBtn, "rotation", -180, 0).setDuration(500).start();

    }

    /**
     * 显示输入框
     */
    public final void showInputDialog(int type, String text) {
        inputType = type;
        // The EditText and the dialog are created once and reused, so the listeners below read
        // inputType and inputEdit when clicked, not when built.
        if (inputEdit == null) {
            inputEdit = (EditText) LayoutInflater.from(this).inflate(R.layout.dialog_program_name, null);
        }
        switch (inputType) {
            case 0:
                inputEdit.setHint(R.string.input_code_name);
                break;
            case 1:
                inputEdit.setHint(R.string.input_content);
                break;
            case 2:
                inputEdit.setHint(R.string.input_variable_name);
                break;

        }
        // Replaces any text left from the last use with the caller's default value.
        inputEdit.setText(text);
        if (inputDialog == null) {
            inputDialog = new AlertDialog.Builder(WebBlockActivity.this)
                    .setView(inputEdit)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (inputType) {
                                case 0:
                                    // If the name is already stored, only a toast is shown; the
                                    // dialog still closes through its button, and nothing is
                                    // saved.
                                    String name = inputEdit.getText().toString().trim();
                                    if (DBUtils3_0.queryModeByName(name) == null) {
                                        programName = name;
                                        showSaveSuccess();
                                    } else {
                                        Utils.showToast(R.string.name_already_exists);
                                    }
                                    break;
                                case 1:
                                    if (jsPromptResult != null) {
                                        // Content comes back wrapped in curly quotes: typing hi
                                        // returns “hi”.
                                        jsPromptResult.confirm("“" + inputEdit.getText().toString() + "”");
                                    }
                                    break;
                                case 2:
                                    if (jsPromptResult != null) {
                                        jsPromptResult.confirm(inputEdit.getText().toString());
                                    }
                                    break;
                            }
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel clears the text and cancels any pending page prompt. Because
                            // setCancelable(false) blocks the back key, the dialog closes only
                            // through one of its two buttons.
                            inputEdit.setText(null);
                            inputDialog.dismiss();
                            if (jsPromptResult != null) {
                                jsPromptResult.cancel();
                            }
                        }
                    }).setCancelable(false)
                    .create();
        }
        inputDialog.show();
    }

    /**
     * java和Js对接的接口
     */
    public class JsInterface extends BlockInterface {
        @JavascriptInterface
        @Override
        public void onSaveCode(final String result) {
            // The base handler runs first; a default program then only gets a tip and is not
            // saved.
            super.onSaveCode(result);
            if (defaultProgram) {
                DialogUtils.showGeneralDialogById(WebBlockActivity.this, R.string.DefaultProgramTip);
                return;
            }
            // Saving gathers what is missing, in order. With no icon, it opens the icon picker,
            // whose result then asks for a name. With no name, it opens the name dialog on the UI
            // thread. With both, it saves directly.
            if (programIcon == null && programIconStr == null) {
                Intent intent = new Intent(WebBlockActivity.this, SelectModeIconActivity.class);
                intent.putExtra("Select_Icon_Type", 1);
                startActivityForResult(intent, 0);

            } else if (programName == null) {
                Utils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showInputDialog(0, "");
                    }
                });
            } else {
                showSaveSuccess();
            }
        }

        @JavascriptInterface
        public void onCheckCode(final String result) {
            // Checks run only in practice mode; other projects ignore the result.
            if (hintProgram != -1) {
                //模板检测
                if (ProgroamUtils.isMatchingSample(hintProgram, result)) {
                    playPracticeCompleteAnimation();
                    // Passing practice n unlocks practice_checkpoint_(n+2); for example, practice
                    // 1 sets practice_checkpoint_3. From practice 3 on nothing is stored, so the
                    // completion toast repeats on every passing check.
                    boolean unlocked = SpUtils.getBooleanValue("practice_checkpoint_" + (hintProgram + 2));
                    if (!unlocked) {
                        if (hintProgram < 3) {
                            SpUtils.putBoolean("practice_checkpoint_" + (hintProgram + 2), true);
                            Utils.showToast(R.string.unlock_a_model);
                        } else {
                            Utils.showToast(R.string.mission_complete);
                        }
                    }
                } else {
                    Utils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.showToast(R.string.unlock_failed);
                            // A failed check shows a toast and shakes the canvas 50 px left and
                            // right over 300 ms.
                            ObjectAnimator.ofFloat(tbsWebView, "translationX", 0, -50, 50, 0).setDuration(300).start();
                        }
                    });
                }
            }
        }

        @JavascriptInterface
        @Override
        public void runBtnOnClick() {
            // In practice mode, the run button asks the page to check the code instead of taking
            // the base run path.
            if (hintProgram != -1) {
                //入门程序模板
                tbsWebView.callJsFunction("window.checkCode");
                return;
            }
            super.runBtnOnClick();
        }
    }
}
