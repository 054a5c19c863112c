/*
 * Defines the SQLite schema for locally cached content as one CREATE TABLE string per table,
 * builds every table on a fresh install, and migrates older databases step by step in onUpgrade.
 * Each create string is used both in onCreate and in the upgrade step that first adds its table. A
 * column added through ALTER in onUpgrade therefore also has to appear in the create string, or
 * fresh and upgraded installs end up with different tables. onUpgrade relies on switch
 * fall-through, and columnExists lets the later steps add a column only when it is missing.
 */
package com.drabetro.cloud.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cmstopcloud.librarys.database.BaseDatabase;
import com.cmstopcloud.librarys.database.SqlUtils;

/**
 * 数据库工具类
 */
public class DatabaseHelper  extends BaseDatabase {
    // 收藏表
    private String createCollectsSql = "create table collects("
            + "collectid INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "contentid int," + "appid int," + "title varchar,"
            + "summary varchar," + "thumb varchar,"
            + "images varchar,url varchar,palytime varchar,"
            + "comments int,"
            + "menuID int,"
            + "siteid varchar,"
            + "type int,"
            +"created varchar,"
            + "poster_id int,"
            + "source varchar,live_stat int,live_starttime varchar,live_is_start int,video varchar,thumb_ratio int,audio_url varchar"
            +")";
    // 新闻表
    private String createNewsSql = "create table news(" + "newsid INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "title varchar," + "summary varchar," + "thumb varchar,"
            + "appid int," + "comments int," + "contentid int,"
            + "menuid int," + "images varchar," + "url varchar,"
            +"palytime varchar,"+"pv int,"+"created varchar,"+"siteid varchar,"
            +"commonid varchar,"+"wapurl varchar,"+"type int,poster_id varchar,personalid varchar," + "ontop int," +
            "source varchar,live_stat int,live_starttime varchar,live_is_start int,video varchar,thumb_ratio int,audio_url varchar" + ")";
    // 幻灯片表
    private String createSlidesSql = "create table slides(" + "slideid INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "title varchar," + "url varchar,"
            + "thumb varchar," + "menuid int," + "contentid int,"
            + "appid int,siteid varchar,poster_id varchar,qtime real,type int"+")";
    // 子菜单表
    private String createMenuChildsSql = "create table menuchilds(" + "menuchildsid INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "sort int,"+ "listid int," + "type varchar,"
            + "menuid int," + "parentid int,categoryid int"+")";
    // 已读表
    private String createNewsReadedSql = "create table newsReadedTable(" + "readid INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "contentid varchar," + "readed int"+")";
    //专题表
    private String createSpecialsSql = "create table specials(" +
            "newsid INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "tag varchar, "+
            "contentid varchar, "
            + "title varchar, "
            + "appid int, "
            + "thumb varchar, "
            + "comments int, "
            + "summary varchar, "
            + "created varchar,"
            + "images varchar,"
            + "url varchar,"
            + "pv int, "
            + "timepoint varchar,"
            +"specialid varchar,"
            +"type int, "
            + "siteid varchar,"
            +"palytime varchar"
            + ")";
    //专题幻灯片表
    private String createSpecialSlidesSql = "create table specialslides(" +
            "slideid INTEGER PRIMARY KEY AUTOINCREMENT," +
            "specialid varchar," +
            "contentid varchar," +
            "title varchar," +
            "appid varchar," +
            "created varchar," +
            "thumb varchar," +
            "url varchar," +
            "pv int," +
            "type int,"+
            "menuid varchar,"
            +"qtime real"+
            ")";
    //专题菜单表
    private String createSpecialTypeSql = "create table specialtype(" +
            "specialid INTEGER PRIMARY KEY AUTOINCREMENT," +
            "type int, "+
            "desc varechar, " +
            "themecolor varchar,"+
            "toptype int, "+
            "thumb varchar,"+
            "title varchar,"+
            "tags varchar," +
            "contentid varchar,"
            +"imgurl varchar,"
            +"link varchar,"
            +"stream varchar"+
            ")";
    //城市表
    private String createCityListSql = "create table citylist(" +
            "cityid INTEGER PRIMARY KEY AUTOINCREMENT," +
            "sortLetters vachar," +
            "name varchar," +
            "menuid varchar"+
            ")";

    /**
     * Schema of the personalservice table: onCreate builds it on a fresh install and upgrade step
     * 10 builds it on older databases. Step 17 later deletes all its rows but keeps the table
     * itself.
     */
    private String createPersonalServiceSql = "create table personalservice(" +
            "sid INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "id int,"+
            "name varchar,"+
            "ico varchar,"+
            "module_name varchar,"+
            "local varchar,"+
            "recommend int,"+
            "menuid int,"+
            "number int,"+
            "flag int,"+
            "servicepos int"+
            ")";
    // 个人收藏表
    private String createPersonalSql = "create table personal(" +
            "pv INTEGER PRIMARY KEY AUTOINCREMENT,"
            +"contentid varchar," +
            "title varchar," +
            "appid int," +
            "comments int,"+
            "summary varchar," +
            "created varchar,"+
            "thumb varchar,"+
            "url varchar," +
            "thumbs varchar," +
            "personalnewsid varchar,"+
            "images varchar,"+
            "tag varchar,"+
            "palytime varchar,"
            +"type int"+")";
    //平台点赞表
    private String createPlatformPraiseSql = "create table platformpraise(newsid INTEGER PRIMARY KEY AUTOINCREMENT,contentid varchar)";

    //赞
    private String createZansSql = "create table zans(zanid INTEGER PRIMARY KEY AUTOINCREMENT," +
            "contentid varchar," +
            "url varchar,"+
            "siteid varchar,"+
            "poster_id int"
            +")";

    /**
     * Name and version go straight to the base class; DatabaseProvider passes "androidinject_db"
     * and 19.
     */
    public DatabaseHelper(Context context, String name, int version) {
        super(context, name, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The base class's own creation step runs first, then the 13 tables are created; none of
        // the statements refers to another table, so their order does not affect the schema.
        super.onCreate(db);
        //创建表
        SqlUtils.createTable(db,createCollectsSql,"collects");

        SqlUtils.createTable(db,createNewsSql,"news");

        SqlUtils.createTable(db,createSlidesSql,"slides");

        SqlUtils.createTable(db,createMenuChildsSql,"menuchilds");

        // NewsReadedUtils inserts into and queries this table by contentid to track which items
        // have been read.
        SqlUtils.createTable(db,createNewsReadedSql,"newsReadedTable");

        SqlUtils.createTable(db,createSpecialsSql,"specials");

        SqlUtils.createTable(db,
                createSpecialSlidesSql,
                "specialslides");

        SqlUtils.createTable(db,
                createSpecialTypeSql,
                "specialtype");

        SqlUtils.createTable(db,
                createCityListSql,
                "citylist");
        // These last four tables are the ones later upgrade steps add (personalservice and
        // personal in step 10, platformpraise in 11, zans in 15), so a fresh install already has
        // them.
        SqlUtils.createTable(db, createPersonalServiceSql, "personalservice");
        SqlUtils.createTable(db,createPersonalSql,"personal");
        SqlUtils.createTable(db,createPlatformPraiseSql,"platformpraise");
        SqlUtils.createTable(db,createZansSql,"zans");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No case before 18 ends with break, so execution starts at the case equal to the stored
        // old version and runs every later step in turn. For example, oldVersion 15 runs steps 15,
        // 16, 17 and 18 and then stops at the break. An oldVersion that matches no case goes to
        // default and changes nothing.
        switch (oldVersion){
            case 1:
                // Version 1 databases lack the read-state table, so the first step creates it
                // before the column additions that follow.
                SqlUtils.createTable(db,createNewsReadedSql,"newsReadedTable");
            case 2:
                // 幻灯新加的字段
                String slideUrl1 = "ALTER TABLE slides ADD COLUMN url varchar";
                // Steps 2 to 5 add columns without checking columnExists first, so they require
                // the column not to be present yet in the table being upgraded; SQLite rejects
                // adding a column name that already exists.
                db.execSQL(slideUrl1);
            case 3:
                // 幻灯新加的字段
                String slideUrl = "ALTER TABLE slides ADD COLUMN appid varchar";
                db.execSQL(slideUrl);
            case 4:
                // pv and created are added together in this step and are also listed in
                // createNewsSql, keeping news the same for upgraded and fresh installs.
                db.execSQL("ALTER TABLE news ADD COLUMN pv int");
                db.execSQL("ALTER TABLE news ADD COLUMN created varchar");
            case 5:
                String slidedata = "ALTER TABLE slides ADD COLUMN siteid varchar";
                db.execSQL(slidedata);

                String newsdata = "ALTER TABLE news ADD COLUMN siteid varchar";
                db.execSQL(newsdata);
            case 6:
                // From this step on, most additions check columnExists first, so a column that is
                // already there is skipped instead of making ALTER TABLE fail on a duplicate name.
                if (!columnExists(db, "news", "commonid")) {
                    db.execSQL("ALTER TABLE news ADD COLUMN commonid varchar");
                }
                if (!columnExists(db, "news", "wapurl")) {
                    db.execSQL("ALTER TABLE news ADD COLUMN wapurl varchar");
                }
            case 8:
                // 升级添加表
                SqlUtils.createTable(db,createSpecialsSql,"specials");

                SqlUtils.createTable(db,
                        createSpecialSlidesSql,
                        "specialslides");

                SqlUtils.createTable(db,
                        createSpecialTypeSql,
                        "specialtype");

                db.execSQL("ALTER TABLE news ADD COLUMN type int");

                SqlUtils.createTable(db,
                        createCityListSql,
                        "citylist");
            case 9:
                // Guarded addition matching the siteid column listed in createCollectsSql.
                if (!columnExists(db, "collects", "siteid")) {
                    String collsiteid = "ALTER TABLE collects ADD COLUMN siteid varchar";
                    db.execSQL(collsiteid);
                }
            case 10:
                if (!columnExists(db, "news", "personalid")) {
                    String collpersonrid = "ALTER TABLE news ADD COLUMN personalid varchar";
                    db.execSQL(collpersonrid);
                }
                // On databases that passed through step 8, specialslides was created from the
                // current string and already has menuid and qtime, so both guarded checks in this
                // step find the column and skip it.
                if (!columnExists(db, "specialslides", "menuid")) {
                    String specialslidesql = "ALTER TABLE specialslides ADD COLUMN menuid varchar";
                    db.execSQL(specialslidesql);
                }

                // personalservice and personal are built from the current create strings, so
                // personal already contains palytime and type; the guarded additions for those
                // columns in steps 13 and 15 then find them present and do nothing.
                SqlUtils.createTable(db,createPersonalServiceSql,"personalservice");

                SqlUtils.createTable(db,createPersonalSql,"personal");
                String deluid = "ALTER TABLE slides ADD COLUMN poster_id varchar";
                db.execSQL(deluid);
                String delnewsuid = "ALTER TABLE news ADD COLUMN poster_id varchar";
                db.execSQL(delnewsuid);
                if (!columnExists(db, "specialslides", "qtime")) {
                    String specialtime =/*专题qtime*/"ALTER TABLE specialslides ADD COLUMN qtime real";
                    db.execSQL(specialtime);
                }
                String slidestime = "ALTER TABLE slides ADD COLUMN qtime real";
                db.execSQL(slidestime);
            case 11:
                // The same slides.type check appears on both sides of creating platformpraise;
                // once the first adds the column, the second finds it and does nothing.
                if (!columnExists(db, "slides", "type")) {
                    String slidetype = "ALTER TABLE slides ADD COLUMN type int";
                    db.execSQL(slidetype);
                }
                // platformpraise is created here for databases older than 12; fresh installs get
                // it from onCreate.
                SqlUtils.createTable(db,createPlatformPraiseSql,"platformpraise");
                if (!columnExists(db, "slides", "type")) {
                    String slidetype = "ALTER TABLE slides ADD COLUMN type int";
                    db.execSQL(slidetype);
                }
            case 12:
                // Brings collects up to the type, created and poster_id columns of
                // createCollectsSql, each added only when missing.
                if (!columnExists(db, "collects", "type")) {
                    String collect_type = "ALTER TABLE collects ADD COLUMN type int";
                    db.execSQL(collect_type);
                }
                if (!columnExists(db, "collects", "created")) {
                    String created = "ALTER TABLE collects ADD COLUMN created varchar";
                    db.execSQL(created);
                }
                if (!columnExists(db, "collects", "poster_id")) {
                    String uid = "ALTER TABLE collects ADD COLUMN poster_id int";
                    db.execSQL(uid);
                }
            case 13:
                // specials tables created in step 8 already include siteid and palytime, so these
                // checks matter for databases whose specials table came from another path and
                // otherwise skip.
                if (!columnExists(db, "specials", "siteid")) {
                    db.execSQL("ALTER TABLE specials ADD COLUMN siteid varchar");
                }
                if (!columnExists(db, "specials", "palytime")) {
                    db.execSQL("ALTER TABLE specials ADD COLUMN palytime varchar");
                }
                if(!columnExists(db,"personal","palytime")){
                    db.execSQL("ALTER TABLE personal ADD COLUMN palytime varchar");

                }
            case 14:
                // Adds news.video only when absent, matching the video column in createNewsSql.
                if (!columnExists(db, "news", "video")) {
                    String video = "ALTER TABLE news ADD COLUMN video varchar";
                    db.execSQL(video);
                }
            case 15:
                if (!columnExists(db, "personal", "type")) {
                    String personaltype =  /*个人收藏表type*/ "ALTER TABLE personal ADD COLUMN type int";
                    db.execSQL(personaltype);
                }

                // zans is created in step 15, so databases older than 16 gain it here, while fresh
                // installs get it from onCreate.
                SqlUtils.createTable(db,createZansSql,"zans");

            case 16:
                // Step 16 brings news up to the rest of the columns in createNewsSql: ontop,
                // source, the three live columns, thumb_ratio and audio_url, each added only when
                // missing.
                if (!columnExists(db, "news", "ontop")) {
                    String ontop = "ALTER TABLE news ADD COLUMN ontop int";
                    db.execSQL(ontop);
                }
                if (!columnExists(db, "news", "source")) {
                    String video =  "ALTER TABLE news ADD COLUMN source varchar";
                    db.execSQL(video);
                }
                if (!columnExists(db, "news", "live_stat")) {
                    String live =  "ALTER TABLE news ADD COLUMN live_stat int";
                    db.execSQL(live);
                }
                if (!columnExists(db, "news", "live_starttime")) {
                    String live =  "ALTER TABLE news ADD COLUMN live_starttime varchar";
                    db.execSQL(live);
                }
                if (!columnExists(db, "news", "live_is_start")) {
                    String live =  "ALTER TABLE news ADD COLUMN live_is_start int";
                    db.execSQL(live);
                }
                if (!columnExists(db, "news", "thumb_ratio")) {
                    String ratio =  "ALTER TABLE news ADD COLUMN thumb_ratio int";
                    db.execSQL(ratio);
                }
                if (!columnExists(db, "news", "audio_url")) {
                    String url =  "ALTER TABLE news ADD COLUMN audio_url varchar";
                    db.execSQL(url);
                }
            case 17:
                // Removes every row of personalservice but keeps the table and its columns.
                db.execSQL("DELETE FROM personalservice");
            case 18:
                // Step 18 does for collects what step 16 did for news, adding the same source,
                // live, thumb_ratio and audio_url columns plus video, all of which
                // createCollectsSql also lists.
                if (!columnExists(db, "collects", "source")) {
                    String source = "ALTER TABLE collects ADD COLUMN source varchar";
                    db.execSQL(source);
                }
                if (!columnExists(db, "collects", "live_stat")) {
                    String live =  "ALTER TABLE collects ADD COLUMN live_stat int";
                    db.execSQL(live);
                }
                if (!columnExists(db, "collects", "live_starttime")) {
                    String live =  "ALTER TABLE collects ADD COLUMN live_starttime varchar";
                    db.execSQL(live);
                }
                if (!columnExists(db, "collects", "live_is_start")) {
                    String live =  "ALTER TABLE collects ADD COLUMN live_is_start int";
                    db.execSQL(live);
                }
                if (!columnExists(db, "collects", "thumb_ratio")) {
                    String live =  "ALTER TABLE collects ADD COLUMN thumb_ratio int";
                    db.execSQL(live);
                }
                if (!columnExists(db, "collects", "audio_url")) {
                    String live =  "ALTER TABLE collects ADD COLUMN audio_url varchar";
                    db.execSQL(live);
                }
                if (!columnExists(db, "collects", "video")) {
                    String live =  "ALTER TABLE collects ADD COLUMN video varchar";
                    db.execSQL(live);
                }
                // The only break in the switch: every path that enters a case ends here after the
                // last step.
                break;
            default:
                break;
        }
    }
    /**
     * 检查column是否存在table表中
     *
     * @param db         SQLiteDatabase
     * @param table      table表名
     * @param columnName column字段名
     * @return true表示存在,false表示不存在
     */
    private boolean columnExists(SQLiteDatabase db, String table, String columnName) {
        Cursor cursor = null;
        try {
            // A SELECT with LIMIT 0 returns no rows but still yields a cursor carrying the table's
            // column names, which is all getColumnIndex needs.
            cursor = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
            // getColumnIndex returns -1 when no column has that name, so only a real match returns
            // true.
            if (cursor != null && cursor.getColumnIndex(columnName) != -1) {
                return true;
            }
        } catch (Exception e) {
            // Any failure, such as a missing table, is printed and leads to false, so callers then
            // go on to run the ALTER.
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including the early return true.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return false;
    }
}
