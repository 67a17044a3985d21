/*
 * greenDAO open helper that, when the schema version rises, migrates the group, message, session,
 * user and contact-list tables through MigrationHelper so existing rows are kept. In any other
 * case it drops every table and recreates the schema.
 */
package com.zentaria.ipebg.meet.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ping.greendao.gen.DaoMaster;
import com.ping.greendao.gen.GroupEntityDao;
import com.ping.greendao.gen.LoginUserListEntityDao;
import com.ping.greendao.gen.MsgEntityDao;
import com.ping.greendao.gen.MsgSessionEntityDao;
import com.ping.greendao.gen.UserEntityDao;

import org.greenrobot.greendao.database.Database;

public class MyOpenHelper extends DaoMaster.OpenHelper{
    public MyOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // A new version equal to or lower than the old one takes the else branch, which discards
        // all stored rows.
        if (newVersion > oldVersion) {
            /*添加新表或新字段，需要使用数据库迁移*/
            MigrationHelper.getInstance().migrate(db, GroupEntityDao.class, MsgEntityDao.class,
                    MsgSessionEntityDao.class, UserEntityDao.class, LoginUserListEntityDao.class);
        }else {
            DaoMaster.dropAllTables(db,true);/*删除所有表，然后用新的建表语句建表*/
            onCreate(db);
        }
    }
}
