/*
 * Closes a device connection record left open when the app's process dies. BluetoothReciverService
 * starts this service on each new link and stores the link's start time under "connectStartTime".
 * onCreate checks whether a process named after the package is running; if none is, it inserts a
 * record with that start time, the stored device ID and the current time, clears both preferences
 * and stops itself. On Android O and later it runs in the foreground with a notification on its
 * own channel.
 */
package com.robot.td.minirobot.presenter.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.robot.td.minirobot.model.db.DBUtils3_0;
import com.robot.td.minirobot.model.db.bean.DeviceConnectBean;
import com.robot.td.minirobot.utils.LogUtils;
import com.robot.td.minirobot.utils.SpUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

public class CHMonitorAppKillService extends Service{
    /**
     * 获取进程名
     *
     * @param pid 进程号
     * @return 进程名
     */
    public static String getProcessName(int pid) {
        // Reads the first line of /proc/<pid>/cmdline. String.trim strips trailing NUL separators
        // along with spaces. Any error returns null, which is then used only as a log tag.
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            NotificationChannel channel = new NotificationChannel("RobotMake", "AppKillService",NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);

            Notification notification = new NotificationCompat.Builder(this,"RobotMake").build();
            startForeground(1,notification);
        }
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        String currentProcessName = getProcessName(android.os.Process.myPid());
        String packageName = getPackageName();

        LogUtils.errorWithTag("=====CHMonitorAppKillService初始化=====",currentProcessName);

        // If the main process is still running, nothing is written and the service keeps running.
        if (!isProcessRunning(am, packageName)) {
            LogUtils.errorWithTag("=====App被杀死-开始执行相关操作=====",currentProcessName);
            long connectStartTime = SpUtils.getLongValue("connectStartTime");
            // -1 is written whenever a record is closed, so only a positive value means a link was
            // still open.
            if(connectStartTime > 0){//正在连接
                LogUtils.errorWithTag("=====App被杀死-正在执行相关操作=====",currentProcessName);
                //记录连接时间
                DeviceConnectBean connectRecord = new DeviceConnectBean();
                connectRecord.setDeviceID(SpUtils.getStringValue("deviceID"));
                connectRecord.setStartConnectTime(connectStartTime);
                connectRecord.setEndConnectTime(System.currentTimeMillis());
                // A new row is inserted with both times rather than updating the row created at
                // link start.
                DBUtils3_0.insertDevice(connectRecord);
                SpUtils.putString("deviceID", "");
                SpUtils.putLong("connectStartTime", -1L);
            }
            LogUtils.errorWithTag("=====App被杀死-执行完成相关操作=====",currentProcessName);
            stopSelf();
        }
    }

    /**
     * 判断进程是否在运行
     *
     * @param am          am
     * @param processName process name
     * @return {@code true}: 是<br>{@code false}: 否
     */
    public static boolean isProcessRunning(ActivityManager am, String processName) {
        // A null manager counts as not running, which leads onCreate to close the record.
        if (am == null) return false;
        List<ActivityManager.RunningAppProcessInfo> pInfo = am.getRunningAppProcesses();
        if (pInfo != null) {
            for (ActivityManager.RunningAppProcessInfo aInfo : pInfo) {
                if (TextUtils.equals(aInfo.processName, processName)) return true;
            }
        }
        return false;
    }
}
