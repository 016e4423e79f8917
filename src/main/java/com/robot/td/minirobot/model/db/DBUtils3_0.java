/*
 * Static helpers over one shared greenDAO session for the "db_ralretro" database, with insert,
 * update, delete and query calls for shortcuts, modes, CHAI records and saved devices. initSession
 * must run before any other method: the others read the static session directly and throw a
 * NullPointerException while it is null. Name lookups use a query builder with an equality
 * condition on the Name property. Mode lookups act on the first match only, while shortcut lookups
 * return or delete every match.
 */
package com.robot.td.minirobot.model.db;

import android.database.sqlite.SQLiteDatabase;

import com.robot.td.minirobot.model.db.auto.CHAIBeanDao;
import com.robot.td.minirobot.model.db.auto.DaoMaster;
import com.robot.td.minirobot.model.db.auto.DaoSession;
import com.robot.td.minirobot.model.db.auto.ModeBeanDao;
import com.robot.td.minirobot.model.db.auto.ShortcutBeanDao;
import com.robot.td.minirobot.model.db.bean.CHAIBean;
import com.robot.td.minirobot.model.db.bean.DeviceConnectBean;
import com.robot.td.minirobot.model.db.bean.ModeBean;
import com.robot.td.minirobot.model.db.bean.ShortcutBean;
import com.robot.td.minirobot.utils.LogUtils;
import com.robot.td.minirobot.utils.Utils;

import java.util.List;

public class DBUtils3_0 {
    /**
     * Assigned only in initSession and then shared by every caller for as long as the class stays
     * loaded.
     */
    public static DaoSession session;

    /**
     * The outer check skips locking once the session exists; the inner check stops two threads
     * from both opening "db_ralretro".
     */
    public static void initSession() {
        if(session==null){
            synchronized (DBUtils3_0.class){
                if(session==null){
                    UpdateHelper3_0 helper = new UpdateHelper3_0(Utils.getContext(),"db_ralretro",null);
                    // Opening the writable database runs UpdateHelper3_0.onUpgrade when the stored
                    // schema version is older, so migrations finish inside this first call.
                    final SQLiteDatabase db = helper.getWritableDatabase();
                    DaoMaster daoMaster = new DaoMaster(db);
                    session = daoMaster.newSession();
                }
            }
        }
        // This only logs; nothing is thrown or returned to tell the caller.
        if(session==null)     LogUtils.debug("数据库初始化失败");

    }




    public static List<ShortcutBean> queryShortcutsByName(String name){
        return session.getShortcutBeanDao().queryBuilder().where(ShortcutBeanDao.Properties.Name.eq(name)).build().list();
    }

    /**
     * No transaction wraps the loop here, so each delete stands alone; a failure part way through
     * leaves the earlier rows deleted.
     */
    public static void deleteShortcutsByName(String name){
        List<ShortcutBean> shortcutBeans = session.getShortcutBeanDao().queryBuilder().where(ShortcutBeanDao.Properties.Name.eq(name)).build().list();
        if(shortcutBeans!=null){
            for (int i = 0; i < shortcutBeans.size(); i++) {
                ShortcutBean shortcutBean = shortcutBeans.get(i);

                if(shortcutBean!=null){
                    session.getShortcutBeanDao().delete(shortcutBean);

                }
            }
        }
    }
    /**
     * Each bean is updated by its primary key. An empty list does nothing and a null list throws.
     */
    public static void updateShortcuts( List<ShortcutBean> shortcutBeans){
        for (int i = 0; i < shortcutBeans.size(); i++) {
            ShortcutBean shortcutBean = shortcutBeans.get(i);
            session.getShortcutBeanDao().update(shortcutBean);
        }

    }

    /**
     * Beans are inserted one by one, so if an insert fails, the beans before it in the list stay
     * stored.
     */
    public static void insertShortcuts(List<ShortcutBean> shortcutBeans){
        for (int i = 0; i < shortcutBeans.size(); i++) {
            ShortcutBean shortcutBean = shortcutBeans.get(i);
            session.getShortcutBeanDao().insert(shortcutBean);
        }

    }


    public static  void insertMode(ModeBean mode){
        session.getModeBeanDao().insert(mode);
    }
    public static void insertChai(CHAIBean chai){
        session.getChaiBeanDao().insert(chai);
    }

    public static  void updateMode(ModeBean mode){
        session.getModeBeanDao().update(mode);
    }

    /**
     * Returns the first match, or null when there is none. No sort order is set, so with duplicate
     * names the row returned depends on database order.
     */
    public static ModeBean queryModeByName(String name){
        List<ModeBean> list = session.getModeBeanDao().queryBuilder().where(ModeBeanDao.Properties.Name.eq(name)).build().list();
        if(list!=null&&list.size()>0){
            return  list.get(0);
        }
        return  null;
    }
    /**
     * Deletes only the first matching mode, so other rows with the same name stay.
     */
    public static void deleteModeByName(String name){
        List<ModeBean> list = session.getModeBeanDao().queryBuilder().where(ModeBeanDao.Properties.Name.eq(name)).build().list();
        if(list!=null&&list.size()>0){
            ModeBean mode = list.get(0);
            if(mode!=null){
                session.getModeBeanDao().delete(mode);

            }
        }
    }
    public static  void updateChai(CHAIBean chai){
        session.getChaiBeanDao().update(chai);
    }

    public static void deleteDevice(DeviceConnectBean device){
        session.getDeviceConnectBeanDao().delete(device);
    }

    /**
     * Returns every saved device with no filter or sort order; the list is empty when the table
     * has no rows.
     */
    public static List<DeviceConnectBean> getAllDevices(){
        return session.getDeviceConnectBeanDao().queryBuilder().build().list();
    }

    public static List<ModeBean> getAllModes(){
        return session.getModeBeanDao().queryBuilder().build().list();
    }

    public static void insertDevice(DeviceConnectBean device){
        session.getDeviceConnectBeanDao().insert(device);
    }
    public static void updateDevice(DeviceConnectBean device){
        session.getDeviceConnectBeanDao().update(device);
    }

    /**
     * Returns CHAI rows whose Type column equals type; the list is empty when none match.
     */
    public static List<CHAIBean> queryChaiByType(int type){
        return session.getChaiBeanDao().queryBuilder().where(CHAIBeanDao.Properties.Type.eq(type)).build().list();
    }




}
