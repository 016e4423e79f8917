/*
 * Checks what CHMonitorAppKillService does on creation when SP still holds an open connection
 * (connectStartTime and, in one case, deviceID). When the shadow ActivityManager lists no running
 * processes, creating the service writes exactly one DeviceConnectBean from those SP values, even
 * if it is created twice. While the process list is left as Robolectric sets it, nothing is
 * written.
 */
package com.robot.td.minirobot.presenter.service;

import android.app.ActivityManager;
import android.content.Context;

import com.robot.td.minirobot.base.MyApplication;
import com.robot.td.minirobot.model.db.DBUtils3_0;
import com.robot.td.minirobot.model.db.bean.DeviceConnectBean;
import com.robot.td.minirobot.utils.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CHMonitorAppKillServiceTest {

    @Before
    public void openThisTestsDatabase() {
        DBUtils3_0.session = null;
        DBUtils3_0.initSession();
    }

    public void appProcessGone() {
        ActivityManager am = (ActivityManager) MyApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        // An empty process list is what the service sees as the app having been killed.
        shadowOf(am).setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());
    }

    @Test
    public void linkLeftOpenByAKilledAppIsRecordedOnce() {
        SpUtils.putLong("connectStartTime", 1000L);
        SpUtils.putString("deviceID", "01-02");
        appProcessGone();
        Robolectric.buildService(CHMonitorAppKillService.class).create();
        // The second creation must not add a second record for the same connection.
        Robolectric.buildService(CHMonitorAppKillService.class).create();

        List<DeviceConnectBean> records = DBUtils3_0.getAllDevices();
        assertEquals(1, records.size());
        assertEquals("01-02", records.get(0).getDeviceID());
        assertEquals(1000L, records.get(0).getStartConnectTime());
        // The start time comes from SP, and the end time is stamped when the service runs, so it
        // is later than 1000.
        assertTrue(records.get(0).getEndConnectTime() > 1000L);
    }

    @Test
    public void nothingIsRecordedWhileTheAppRuns() {
        SpUtils.putLong("connectStartTime", 1000L);
        // appProcessGone is not called here, so the process list stays as Robolectric sets it up.
        Robolectric.buildService(CHMonitorAppKillService.class).create();
        assertTrue(DBUtils3_0.getAllDevices().isEmpty());
    }
}
