package com.drabetro.cloud.database;

import android.content.Context;

import com.cmstopcloud.librarys.database.DatabaseExecutor;

import java.util.List;

/**
 * 数据库操作类
 */

public class DatabaseOperator {
    public static DatabaseOperator instance = null;

    /**
     * 获取数据库操作对象
     *
     * @param context 上下文
     * @return DatabaseOperator
     */
    public static synchronized DatabaseOperator getInstance(Context context) {
        // Switching to the application context means the lock below does not depend on the
        // caller's activity.
        Context mContext = context.getApplicationContext();
        if (instance == null) {
            // The method is already synchronized, so this inner lock and second null check add no
            // further protection.
            synchronized (mContext) {
                if (instance == null) {
                    instance = new DatabaseOperator();
                }
            }
        }
        return instance;
    }

    /**
     * 插入数据
     *
     * @param executor 执行者
     * @param t        目标数据
     */
    public synchronized <T> void insert(DatabaseExecutor<T> executor, T t) {
        // A null executor is ignored silently; the other methods do not check and would throw
        // inside the try, where the error is logged.
        if (executor == null)
            return;
        try {
            executor.insert(t);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询数据
     *
     * @param executor   执行者
     * @param cals       实体类型
     * @param tabename   表名
     * @param where      查询条件
     * @param whereArgus 查询参数
     * @return List<T>
     */
    public synchronized <T> List<T> query(DatabaseExecutor<T> executor, Class<T> cals,
                                          String tabename, String where, String whereArgus[]) {
        List<T> mdata = null;
        try {
            // where is appended after the table name as given, so it must start with "where" or be
            // empty; an empty where returns every row.
            mdata = executor.query(
                    "select" + " * from" + " " + tabename + " " + where,
                    whereArgus, cals);
        } catch (Exception e) {
            e.printStackTrace();

        }
        // Returns null rather than an empty list when the query throws, so callers must check for
        // null.
        return mdata;
    }

    /**
     * 更新数据
     *
     * @param executor 执行者
     * @param t        目标数据
     */
    public synchronized <T> void updateObject(DatabaseExecutor<T> executor, T t) {
        try {
            executor.update(t);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除数据
     *
     * @param executor 执行者
     * @param t        目标数据
     */
    public synchronized <T> void deleteObject(DatabaseExecutor<T> executor, T t) {
        try {
            executor.delete(t);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除数据
     *
     * @param executor  执行者
     * @param id        主键ID
     */
    public synchronized <T> void deleteById(DatabaseExecutor<T> executor, int id) {
        try {
            executor.deleteById(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据条件删除数据
     *
     * @param executor 执行者
     * @param cals     实体类型
     */
    public synchronized <T> void deleteWhere(DatabaseExecutor<T> executor, Class<T> cals,
                                             String whereCause, String[] whereArgs) {
        try {
            executor.deleteWhere(cals, whereCause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否存在此数据
     *
     * @param executor   执行者
     * @param cals       实体类型
     * @param tabename   表名
     * @param where      查询条件
     * @param whereArgus 查询参数
     * @return true or false
     */
    public synchronized <T> boolean exists(DatabaseExecutor<T> executor, Class<T> cals,
                                           String tabename, String where, String whereArgus[]) {
        boolean isExist = false;
        try {
            List<T> mdata = executor
                    .query("select" + " * from" + " "
                            + tabename + " " + where, whereArgus, cals);
            if (mdata != null && !mdata.isEmpty()) {
                isExist = true;
            }
        } catch (Exception e) {
            // A failed query counts as "not present".
            isExist = false;

        }
        return isExist;
    }

}
