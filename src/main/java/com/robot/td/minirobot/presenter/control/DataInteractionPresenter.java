/*
 * Turns two joystick positions into three signed values and keeps the latest command bytes in a
 * buffer shared through MyApplication, at offsets protocolVersion+4, +5 and +6. loadModel fills
 * the controller model from the local database or from an HTTP response, then refreshes the handle
 * icons and shortcut icons through the callback. writeInterPositions derives the three values from
 * the model's per-stick settings. applyShortcutState instead writes fixed gears from a chosen
 * shortcut, or zeroes all three. A thread started once by startSending hands that same buffer to
 * sendData every interval milliseconds, so each later write shows up in the next send.
 */
package com.robot.td.minirobot.presenter.control;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.robot.td.minirobot.base.BasePresenter;
import com.robot.td.minirobot.base.MyApplication;
import com.robot.td.minirobot.model.db.DBUtils3_0;
import com.robot.td.minirobot.model.db.bean.ModeBean;
import com.robot.td.minirobot.model.db.bean.ShortcutBean;
import com.robot.td.minirobot.ui.view.HandshankView1;
import com.robot.td.minirobot.utils.CalculateUtils;
import com.robot.td.minirobot.utils.http.CHBaseCallback;
import com.robot.td.minirobot.utils.http.CHOkHttpHelper;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DataInteractionPresenter extends BasePresenter {
    public CallBack callBack;
    /**
     * Cleared by stop(). It is volatile so the send thread, which tests it on every pass, sees the
     * change and leaves its loop.
     */
    public volatile boolean running = true;
    /**
     * While false the send loop sends nothing but keeps running until running is cleared or the
     * thread is marked finished.
     */
    public boolean sending = true;
    public ModeBean model;
    public canFinishThread sendThread;
    public boolean threadStarted;

    public String modelName;
    public List<ShortcutBean> shortcuts;

    /**
     * Last values from writeInterPositions, each within -12..12 after clamping.
     */
    public int interPosition1, interPosition2, interPosition3;
    /**
     * Sleep in milliseconds after each send, so with 50 the buffer goes out about 20 times a
     * second.
     */
    public int interval = 50;

    /**
     * The activity argument is not kept; only the callback is stored.
     */
    public DataInteractionPresenter(Activity baseActivity, CallBack callBack) {
        this.callBack = callBack;
    }


    public String getModelName() {
        return this.modelName;
    }


    public void stop() {
        this.running = false;
    }


    /**
     * A null icon counts as 0. A label is only made visible when its icon is positive and is never
     * hidden here, so an earlier model's label stays shown.
     */
    public final void updateIcons() {
        if(this.model != null) {
            Integer leftIcon = this.model.getLeftIcon() == null ? 0 : this.model.getLeftIcon();
            this.callBack.getLeftHandshake().setImage(leftIcon);
            if(leftIcon > 0) {
                this.callBack.getLeftLabel().setVisibility(View.VISIBLE);
            }

            Integer rightIcon = this.model.getRightIcon() == null ? 0 : this.model.getRightIcon();
            this.callBack.getRightHandshake().setImage(rightIcon);
            if(rightIcon > 0) {
                this.callBack.getRightLabel().setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Being synchronized, two concurrent calls cannot both see threadStarted as false. The flag is
     * never cleared in this class, so after stop() a later call does not start a new thread.
     */
    public synchronized void startSending(){
        if(!threadStarted) {
            threadStarted = true;

            // 发送数据的线程
            this.sendThread = new canFinishThread() {
                @Override
                public void run() {
                    while (DataInteractionPresenter.this.running) {
                        // finished ends the thread even while running is still true.
                        if (finished) {
                            return;
                        }

                        // The buffer is passed by reference, not copied here, so bytes written by
                        // writeInterPositions or applyShortcutState go out on the next pass.
                        if (DataInteractionPresenter.this.sending) {
                            MyApplication baseApplication = MyApplication.getInstance();
                            //控制板数据发送
                            callBack.sendData(baseApplication.sharedCommandBuffer);
                            // 控制发送间隔
                            SystemClock.sleep(interval);
                        }
                    }
                }
            };
            this.sendThread.start();
        }
    }

    /**
     * Each channel sums a left-stick term and a right-stick term before clamping. Example: channel
     * 1 set to mode "x" forward on both sticks with leftX=10 and rightX=8 gives 18, clamped to 12
     * and stored as byte 12; a result of -5 is stored as byte -5.
     */
    public final void writeInterPositions(int leftX, int leftY, int rightX, int rightY){
        if(model!=null) {

            Boolean interSwitch1 = this.model.getInterSwitch1();
            // A missing switch counts as off, which also keeps computeAxisPosition from unboxing
            // null.
            Boolean switch1 = interSwitch1 == null ? false : interSwitch1.booleanValue();
            Boolean interSwitch2 = this.model.getInterSwitch2();
            Boolean switch2 = interSwitch2 == null ? false : interSwitch2.booleanValue();
            Boolean interSwitch3 = this.model.getInterSwitch3();
            Boolean switch3 = interSwitch3 == null ? false : interSwitch3.booleanValue();
            Boolean interSwitchRight1 = this.model.getInterSwitchRight1();
            Boolean switchRight1 = interSwitchRight1 == null ? false : interSwitchRight1.booleanValue();
            Boolean interSwitchRight2 = this.model.getInterSwitchRight2();
            Boolean switchRight2 = interSwitchRight2 == null ? false : interSwitchRight2.booleanValue();
            Boolean interSwitchRight3 = this.model.getInterSwitchRight3();
            Boolean switchRight3 = interSwitchRight3 == null ? false : interSwitchRight3.booleanValue();

            this.interPosition1 = this.computeAxisPosition(switch1, this.model.getInterOrient1(), this.model.getInterMode1(), leftX, leftY);
            this.interPosition2 = this.computeAxisPosition(switch2, this.model.getInterOrient2(), this.model.getInterMode2(), leftX, leftY);
            this.interPosition3 = this.computeAxisPosition(switch3, this.model.getInterOrient3(), this.model.getInterMode3(), leftX, leftY);
            this.interPosition1 += this.computeAxisPosition(switchRight1, this.model.getInterOrientRight1(), this.model.getInterModeRight1(), rightX, rightY);
            this.interPosition2 += this.computeAxisPosition(switchRight2, this.model.getInterOrientRight2(), this.model.getInterModeRight2(), rightX, rightY);
            this.interPosition3 += this.computeAxisPosition(switchRight3, this.model.getInterOrientRight3(), this.model.getInterModeRight3(), rightX, rightY);
            // Clamping after the sum limits the combined value, not each stick's share.
            this.interPosition1 = this.clamp(this.interPosition1, -12, 12);
            this.interPosition2 = this.clamp(this.interPosition2, -12, 12);
            this.interPosition3 = this.clamp(this.interPosition3, -12, 12);
            MyApplication baseApplication = MyApplication.getInstance();
            // The three channel bytes sit at fixed offsets after protocolVersion;
            // applyShortcutState writes the same slots, so the last call wins.
            baseApplication.sharedCommandBuffer[baseApplication.protocolVersion + 4] = (byte) this.interPosition1;
            baseApplication.sharedCommandBuffer[baseApplication.protocolVersion + 5] = (byte) this.interPosition2;
            baseApplication.sharedCommandBuffer[baseApplication.protocolVersion + 6] = (byte) this.interPosition3;
        }
    }

    /**
     * Does nothing while no model is loaded.
     */
    public void applyPositions(int leftX, int leftY, int rightX, int rightY){

        if (this.model != null) {
            this.writeInterPositions(leftX, leftY, rightX, rightY);
        }
    }

    // Maps the stick position onto one axis according to the mode ("x", "y", "x+y", "x-y") and direction
    public final int computeDirectionalValue(boolean isInterOn, boolean isInterPositive, String mode, int x, int y) {
        if (isInterOn) {
            byte modeIndex = -1;
            // The case constants are the String hash codes of "x", "y", "x+y" and "x-y"; equals
            // then guards against another mode with the same hash.
            switch(mode.hashCode()) {
                case 120:
                    if (mode.equals("x")) {
                        modeIndex = 0;
                    }
                    break;
                case 121:
                    if (mode.equals("y")) {
                        modeIndex = 1;
                    }
                    break;
                case 116774:
                    if (mode.equals("x+y")) {
                        modeIndex = 2;
                    }
                    break;
                case 116836:
                    if (mode.equals("x-y")) {
                        modeIndex = 3;
                    }
            }

            int result;
            switch(modeIndex) {
                case 0:
                    if (isInterPositive) {
                        result = x;
                    } else {
                        result = -x;
                    }
                    break;
                case 1:
                    if (isInterPositive) {
                        result = y;
                    } else {
                        result = -y;
                    }
                    break;
                case 2:
                    // Example: x=4, y=3 gives 7 forward and -7 reversed.
                    if (isInterPositive) {
                        result = x + y;
                    } else {
                        result = -x - y;
                    }
                    break;
                case 3:
                    // Example: x=5, y=3 gives 2 forward; reversed it swaps the operands to give
                    // -2.
                    if (isInterPositive) {
                        result = x - y;
                    } else {
                        result = y - x;
                    }
                    break;
                // An unknown or empty mode contributes 0.
                default:
                    result = 0;
            }

            return result;
        } else {
            return 0;
        }
    }

    /**
     * The database path is taken only with a non-empty model_name and an empty or absent
     * DEFAULT_MODEL. Otherwise DEFAULT_MODEL and Update_Time go to the HTTP request, and the model
     * is set later when the response arrives.
     */
    public void loadModel(Intent intent) {
        if (intent != null) {
            this.modelName = intent.getStringExtra("model_name");
            String token = intent.getStringExtra("DEFAULT_MODEL");
            if (!TextUtils.isEmpty(this.modelName) && (token == null || token.length() == 0)) {
                this.model = DBUtils3_0.queryModeByName(this.modelName);
                this.shortcuts = DBUtils3_0.queryShortcutsByName(this.modelName);
                this.updateIcons();
            } else {
                String param = intent.getStringExtra("Update_Time");
                // On failure nothing changes, so the previous model, possibly null, stays in use.
                CHOkHttpHelper.getInstance().getRequestWithParam(token, param, new CHBaseCallback() {
                    @Override
                    public void onFailure(IOException exception) {
                    }

                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // A fresh ModeBean replaces the model before parsing. If parsing then
                            // throws, the model keeps only the sides filled so far. A missing or
                            // null "left" or "right" leaves that side at ModeBean defaults.
                            DataInteractionPresenter.this.model = new ModeBean();
                            if (!object.isNull("left")) {
                                DataInteractionPresenter.this.model.updateLeftData(object.getJSONObject("left"));
                            }

                            if (!object.isNull("right")) {
                                DataInteractionPresenter.this.model.updateRightData(object.getJSONObject("right"));
                            }

                            DataInteractionPresenter.this.updateIcons();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        }

        // This runs as soon as the request is started. The remote path never sets shortcuts, so
        // only the database path or an earlier call supplies them. Only the first six shortcuts
        // get an icon; later ones are skipped by the switch.
        if (this.shortcuts != null && shortcuts.size() > 0) {
            this.callBack.resetShortcutViews();

            for(int i = 0; i < shortcuts.size(); ++i) {
                boolean isAnyInterSwitchOn = CalculateUtils.hasInterSwitchOn(shortcuts.get(i));
                switch(i) {
                    case 0:
                        // Full opacity when CalculateUtils.hasInterSwitchOn reports true for the
                        // shortcut, half opacity otherwise.
                        this.callBack.getShortcutIcon0().setAlpha(isAnyInterSwitchOn ? 1.0F : 0.5F);
                        break;
                    case 1:
                        this.callBack.getShortcutIcon1().setAlpha(isAnyInterSwitchOn ? 1.0F : 0.5F);
                        break;
                    case 2:
                        this.callBack.getShortcutIcon2().setAlpha(isAnyInterSwitchOn ? 1.0F : 0.5F);
                        break;
                    case 3:
                        this.callBack.getShortcutIcon3().setAlpha(isAnyInterSwitchOn ? 1.0F : 0.5F);
                        break;
                    case 4:
                        this.callBack.getShortcutIcon4().setAlpha(isAnyInterSwitchOn ? 1.0F : 0.5F);
                        break;
                    case 5:
                        this.callBack.getShortcutIcon5().setAlpha(isAnyInterSwitchOn ? 1.0F : 0.5F);
                }
            }
        }

    }

    /**
     * Only the first matching shortcut is used. With active true, each enabled channel gets its
     * gear, negated when the orientation is false; disabled channels keep their previous byte.
     * With active false, all three channels are zeroed. With no match, nothing changes.
     */
    public void applyShortcutState(int shortcutIcon, boolean active) {
        int gear;
        if (this.shortcuts != null) {

            ShortcutBean shortcutSelected = null;
            for(int i = 0; i < this.shortcuts.size(); ++i) {
                ShortcutBean shortcutBean = this.shortcuts.get(i);
                // A shortcut without an icon matches by its position, where loadModel shows it.
                if (shortcutBean.getIcon() == null ? shortcutIcon == i : shortcutIcon == shortcutBean.getIcon()) {
                    shortcutSelected = shortcutBean;
                    break;
                }
            }

            MyApplication baseApplication = MyApplication.getInstance();
            if (shortcutSelected != null) {
                if (active) {
                    Boolean isActive = shortcutSelected.getInterSwitch1();
                    Integer speed;
                    Boolean isForward;
                    if (isActive != null) {
                        if (isActive) {
                            speed = shortcutSelected.getInterGear1();
                            gear = speed == null ? 0 : speed;

                            isForward = shortcutSelected.getInterOrient1();
                            // A missing orientation counts as forward. Example: gear 7 with
                            // orientation false writes -7, and a missing gear writes 0.
                            isForward = isForward == null ? true : isForward;
                            speed = isForward ? gear : -gear;
                            baseApplication.sharedCommandBuffer[baseApplication.protocolVersion + 4] = (byte) speed.intValue();
                        }
                    }

                    isActive = shortcutSelected.getInterSwitch2();
                    if (isActive != null) {
                        if (isActive) {
                            speed = shortcutSelected.getInterGear2();
                            gear = speed == null ? 0 : speed;
                            isForward = shortcutSelected.getInterOrient2();
                            isForward = isForward == null ? true : isForward;
                            speed = isForward ? gear : -gear;
                            baseApplication.sharedCommandBuffer[baseApplication.protocolVersion + 5] = (byte) speed.intValue();
                        }
                    }

                    isActive = shortcutSelected.getInterSwitch3();
                    if (isActive != null) {
                        if (isActive) {
                            speed = shortcutSelected.getInterGear3();
                            gear = speed == null ? 0 : speed;
                            isForward = shortcutSelected.getInterOrient3();
                            isForward = isForward == null ? true : isForward;
                            speed = isForward ? gear : -gear;
                            baseApplication.sharedCommandBuffer[baseApplication.protocolVersion + 6] = (byte) speed.intValue();
                        }
                    }

                    // Returning here skips the zeroing below, which only applies when the shortcut
                    // is released.
                    return;
                }

                baseApplication.sharedCommandBuffer[baseApplication.protocolVersion + 4] = 0;
                baseApplication.sharedCommandBuffer[baseApplication.protocolVersion + 5] = 0;
                baseApplication.sharedCommandBuffer[baseApplication.protocolVersion + 6] = 0;
            }

        }
    }

    /**
     * An empty orientation defaults to "true". Only the exact text "true" counts as forward, so
     * any other value reverses the sign. switchOn is unboxed and must not be null.
     */
    public final int computeAxisPosition(Boolean switchOn, String orient, String mode, int x, int y) {
        orient = TextUtils.isEmpty(orient) ? "true" : orient;
        mode = TextUtils.isEmpty(mode) ? "" : mode;
        return this.computeDirectionalValue(switchOn, "true".equals(orient), mode, x, y);
    }

    public final int clamp(int value, int min, int max) {
        // Example: clamp(15, -12, 12) gives 12, clamp(-20, -12, 12) gives -12, and clamp(5, -12,
        // 12) returns 5.
        return value <= max ? (value >= min ? value : min) : max;
    }

    /**
     * Supplies the views this presenter updates and the sink that receives the command buffer from
     * the send thread.
     */
    public interface CallBack {
        ImageView getShortcutIcon5();
        void sendData(byte[] buffer);
        TextView getRightLabel();
        HandshankView1 getLeftHandshake();
        TextView getLeftLabel();
        ImageView getShortcutIcon0();
        ImageView getShortcutIcon1();
        ImageView getShortcutIcon2();
        HandshankView1 getRightHandshake();
        ImageView getShortcutIcon3();
        void resetShortcutViews();
        ImageView getShortcutIcon4();
    }

    /**
     * An inner class, so each instance holds the presenter. Setting finished makes the send loop
     * return on its next check.
     */
    public class canFinishThread extends Thread {
        public boolean finished;
        public canFinishThread() {
        }
    }
}
