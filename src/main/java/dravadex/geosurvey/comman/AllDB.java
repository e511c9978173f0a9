/*
 * Holds the survey app's local SQLite database: it defines the schema, seeds fixed rows, and
 * offers the inserts, updates and queries the rest of the app calls. A questionnaire is a QueSet
 * row whose FirstQueId starts a chain of Questions rows linked by NextQueId, with choices in
 * QueOptions; table questions keep per-column rows in TQuestions and TQueOptions and their answers
 * in TResponses, grouped by SrNo. Row keys are mostly built by multiplying parent ids by powers of
 * ten and adding child numbers, and many queries recover a questionnaire id from a respondent id
 * by dividing it by 100. Scalar and list readers close their cursor themselves, while methods
 * returning a Cursor leave it open for the caller to close.
 */
package dravadex.geosurvey.comman;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * SQLiteOpenHelper keeps the database it opens, so the getWritableDatabase and getReadableDatabase
 * calls made inside nearly every method below reuse one open connection rather than reopening the
 * file each time.
 */
public class AllDB extends SQLiteOpenHelper{

    /**
     * File name inside the app's database directory; changing it would make the helper create a
     * fresh, empty database on the next open.
     */
    private static final String DATABASE_NAME = "balsurvey.db";
    Context context;

    /**
     * Shared slot for the cursor returned by getallTQues, getallTQueswithdata and the three
     * getexcel...table readers. Each of those calls overwrites it and returns the same object, so
     * the caller owns that cursor and must close it; nothing in this class closes it.
     */
    Cursor res;

    /**
     * Opens at schema version 1 with the default cursor factory; raising the version passed to
     * super makes existing installs run onUpgrade on their next open, while a new install only
     * runs onCreate.
     */
    public AllDB(Context context){
        super(context,DATABASE_NAME ,null,1);
        this.context = context;


    }

    /**
     * Runs when the database file is first created, and again at the end of onUpgrade. Tables
     * created with a plain create table are exactly the six that onUpgrade drops first; every
     * other table uses if not exists, so calling this on an upgraded database leaves those tables
     * and their rows in place. A table created here without if not exists must also be dropped in
     * onUpgrade, or a later upgrade fails with table already exists.
     */
    @Override
    public void onCreate(SQLiteDatabase db){
        // QueSet holds one row per questionnaire. FirstQueId holds the QueId where getFirstQue
        // starts the question chain, and SurveyCnt is rewritten by UpdateQueSet.
        db.execSQL(
                "create table QueSet" +
                        "(QueSetId Integer PRIMARY KEY,QueSetName Text,QueSetNameDev Text,FirstQueId Integer,Status Integer,SurveyCnt Integer)"

        );
        // Questions: Id is QueSetId*1000 + QueId as built in InsertQuestions. The type column is
        // spelled QueTpyeId here and in every query on this table, while TQuestions spells it
        // QueTypeId. NextQueId names the QueId of the following question in the same set.
        db.execSQL(
                "create table Questions" +
                        "(Id Integer PRIMARY KEY,QueSetId Integer,QueId Integer,QueNo Integer,QueText Text,QueTextDev Text,QueTpyeId Integer,HintText Text,HintTextDev Text,NextQueId Integer,Status Integer,MinVal Text,MaxVal Text)"

        );
        // QueOptions holds the choices of a question, keyed by QueSetId*100000 + QueId*100 + AnsNo
        // as built in InsertQueOptions.
        db.execSQL(
                "create table QueOptions" +
                        "(Id Integer PRIMARY KEY,QueSetId Integer,QueId Integer,AnsNo Integer,AnsText Text,AnsTextDev Text,Status Integer)"

        );
        // DyQuestions mirrors Questions with an added StudentId. The composite key lets the same
        // Id appear once for each student, so InsertDyQuestions can store the same question for
        // several students.
        db.execSQL(
                "create table if not exists DyQuestions" +
                        "(StudentId Integer,Id Integer,QueSetId Integer,QueId Integer,QueNo Integer,QueText Text,QueTextDev Text,QueTpyeId Integer,HintText Text,HintTextDev Text,NextQueId Integer,Status Integer,MinVal Text,MaxVal Text,PRIMARY KEY (StudentId,Id,QueSetId))"

        );
        // The composite key here also includes AnsNo, so each option of a question is its own row
        // per student even though Id already encodes AnsNo.
        db.execSQL(
                "create table if not exists DyQueOptions" +
                        "(StudentId Integer,Id Integer,QueSetId Integer,QueId Integer,AnsNo Integer,AnsText Text,AnsTextDev Text,Status Integer,PRIMARY KEY (StudentId,Id,QueSetId,AnsNo))"

        );
        // InsQueTypeMaster fills ids 1 to 4. Several queries below single out QueTpyeId 5 in
        // Questions, a value that has no row in this table.
        db.execSQL(
                "create table QueTypeMaster" +
                        "(QueTpyeId Integer PRIMARY KEY,QueType Text)"

        );
        // RespondentDetails: Status is set by InsertRespondent, UpdateResponseStatus and
        // ServerInsertRespondent, and the count and list methods read it as 1, 2, 3 or 9. The
        // round((RespondentId/100)-0.5) filters below treat ids QueSetId*100 to QueSetId*100 + 99
        // as belonging to QueSetId.
        db.execSQL(
                "create table if not exists RespondentDetails" +
                        "(RespondentId Integer PRIMARY KEY,QueSetId Integer,RespondentName Text,RespondentMobile Text,RegDateTime Text,ResSelfie Text,Status Integer)"

        );
        // Responses holds one answer per respondent and question. The declared type long is not
        // INTEGER, so ResponseId is an ordinary unique key rather than an alias for the rowid, and
        // its value comes from the inserting code, not from SQLite.
        db.execSQL(
                "create table if not exists Responses" +
                        "(ResponseId long PRIMARY KEY,RespondentId Integer,QueId Integer,Answer Text,ResponseDateTime Text,Status Integer)"

        );
        // STUDENTS has one row per StudentId. CDate and MDate hold dd-MM-yyyy HH:mm:ss text, and
        // InsertStudent starts both IP columns empty.
        db.execSQL(
                "create table if not exists STUDENTS" +
                        "(StudentId Integer PRIMARY KEY,MobileNo Text,Name Text,Stream Integer,Medium Integer,RollNo Text,MailId Text,Division Text,TeacherOTP Text,CDate Text,MDate Text,CIPAddress Text,MIPAddress Text,Status Integer)"

        );
        // GeoLocId is studentId*100000 + respondentId*100 + LocId in both InsertGeoLocations and
        // ServerInsertGeoLocations. Latitude and Longitude are put as doubles, but these columns
        // have text affinity, so SQLite stores their text form.
        db.execSQL(
                "create table if not exists GeoLocations" +
                        "(GeoLocId Integer PRIMARY KEY,StudentId Integer,RespondentId Integer,LocId Integer,Latitude Text,Longitude Text,LocAddress Text,CDate Text,MDate Text,CIPAddress Text,MIPAddress Text,Status Integer)"

        );

        // TQuestions holds the columns of table questions, one row per QueSetId, QueId and QueNo,
        // keyed by QueSetId*100000 + QueId*100 + QueNo.
        db.execSQL(
                "create table TQuestions" +
                        "(Id Integer PRIMARY KEY,QueSetId Integer,QueId Integer,QueNo Integer,QueText Text,QueTextDev Text,QueTypeId Integer,HintText Text,HintTextDev Text,NextQueId Integer,Status Integer)"

        );

        // Options are kept per column of a table question, so QueNo is part of both the row and
        // the key built in InsertTableQueOptions.
        db.execSQL(
                "create table TQueOptions" +
                        "(Id Integer PRIMARY KEY,QueSetId Integer,QueId Integer,QueNo Integer,AnsNo Integer,AnsText Text,AnsTextDev Text,Status Integer)"

        );
        // TResponses holds one answer per respondent, table question, column QueNo and row SrNo.
        // Status 1 marks live rows and RemoveTResponses sets 8; most readers filter on Status = 1.
        db.execSQL(
                "create table if not exists TResponses" +
                        "(ResponseId long PRIMARY KEY,RespondentId Integer,QueId Integer,SrNo Integer,QueNo Integer,Answer Text,ResponseDateTime Text,Status Integer)"

        );
        // TempRespondentIds has no key, so inserting the same pair twice stores two rows and
        // AllRespondentId then returns that id twice.
        db.execSQL(
                "create table if not exists TempRespondentIds" +
                        "(StudentId Integer,RespondentId Integer)"

        );
        // ServerURLs has no key, so URLId is not unique by itself; getServerUrls and maxURLId read
        // only rows with Status 1.
        db.execSQL(
                "create table if not exists ServerURLs" +
                        "(URLId Integer,URLName Text,Status Integer)"

        );
        // InsertNotifications assigns NotificationId as the current maximum plus one, and DateTime
        // holds dd-MM-yyyy HH:mm:ss text.
        db.execSQL(
                "create table if not exists Notifications " +
                        "(NotificationId Integer,Notificationtitle text,NotificationMsg text,DateTime text,Status Integer)"

        );
        // Download link and checksum that the daily status sync receives for a respondent.
        db.execSQL("create table if not exists UpdStatus(RespondentId Integer PRIMARY KEY,DownloadLink Text,DocCheckSum Text)");

        // The type rows are inserted on every run. On a new file the table is empty, and when
        // onUpgrade calls this the table has just been dropped and recreated, so no duplicate ids
        // arise.
        InsQueTypeMaster(db);
        // ServerURLs is not dropped by onUpgrade and has no key, so without this count check each
        // upgrade would add another copy of the default rows.
        if (DatabaseUtils.queryNumEntries(db, "ServerURLs") == 0) InsServerURLs(db);


    }

    /**
     * Drops the questionnaire definition tables, rebuilds Responses and TResponses by copying
     * their rows through temporary tables, then calls onCreate to recreate what is missing.
     * SQLiteOpenHelper runs this inside a transaction, so an exception in any statement rolls back
     * the whole upgrade and the database keeps its old version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db,int oldVersion,int newVersion){


        // Rows of these six tables are lost here, and nothing in this method restores them;
        // onCreate recreates them empty apart from the QueTypeMaster seed rows.
        db.execSQL("DROP TABLE IF EXISTS QueSet");
        db.execSQL("DROP TABLE IF EXISTS Questions");
        db.execSQL("DROP TABLE IF EXISTS QueOptions");
        db.execSQL("DROP TABLE IF EXISTS QueTypeMaster");
        db.execSQL("DROP TABLE IF EXISTS TQuestions");
        db.execSQL("DROP TABLE IF EXISTS TQueOptions");

        // The copy goes through a temporary table so that TResponses can be recreated with exactly
        // this column list while keeping its rows.
        db.execSQL(
                "create table TResponsesTemp" +
                        "(ResponseId long PRIMARY KEY,RespondentId Integer,QueId Integer,SrNo Integer,QueNo Integer,Answer Text,ResponseDateTime Text,Status Integer)"

        );
        // insert ... select * matches columns by position, so the existing TResponses must have
        // the same eight columns in this order. A different count throws and rolls the upgrade
        // back; a different order would put values into the wrong columns.
        db.execSQL("insert into TResponsesTemp select * from TResponses");
        db.execSQL("DROP TABLE IF EXISTS TResponses");
        db.execSQL(
                "create table TResponses" +
                        "(ResponseId long PRIMARY KEY,RespondentId Integer,QueId Integer,SrNo Integer,QueNo Integer,Answer Text,ResponseDateTime Text,Status Integer)"

        );
        db.execSQL("insert into TResponses select * from TResponsesTemp");
        db.execSQL("DROP TABLE IF EXISTS TResponsesTemp");

        // Same rebuild for Responses with its six columns; the copy below matches columns by
        // position in the same way.
        db.execSQL(
                "create table ResponsesTemp" +
                        "(ResponseId long PRIMARY KEY,RespondentId Integer,QueId Integer,Answer Text,ResponseDateTime Text,Status Integer)"

        );
        db.execSQL("insert into ResponsesTemp select * from Responses");
        db.execSQL("DROP TABLE IF EXISTS Responses");
        db.execSQL(
                "create table Responses" +
                        "(ResponseId long PRIMARY KEY,RespondentId Integer,QueId Integer,Answer Text,ResponseDateTime Text,Status Integer)"

        );
        db.execSQL("insert into Responses select * from ResponsesTemp");
        db.execSQL("DROP TABLE IF EXISTS ResponsesTemp");

        // onCreate makes the dropped tables again; the kept ones it creates only where missing,
        // and it seeds ServerURLs only while that table is empty.
        onCreate(db);

    }

    /**
     * Seeds two active server rows with ids 1 and 2; onCreate calls this only while ServerURLs is
     * empty.
     */
    public void InsServerURLs (SQLiteDatabase db){

        ServerUrls(db,1,"http://203.0.113.10/",1);
        ServerUrls(db,2,"http://survey.example/GeoSurvey1/",1);

    }

    /**
     * Uses the database handed in rather than getWritableDatabase because it runs during onCreate,
     * where asking the helper for the database again throws an IllegalStateException for recursive
     * access.
     */
    public void ServerUrls(SQLiteDatabase db,Integer URLId,String URLName,Integer Status){


        ContentValues contentValues = new ContentValues();
        contentValues.put("URLId",URLId);
        contentValues.put("URLName",URLName);
        contentValues.put("Status",Status);
        try
        {
            // insert reports failures such as constraint errors by returning -1 rather than
            // throwing, and the result is not checked, so a failed row is simply absent.
            db.insert("ServerURLs",null ,contentValues);
        }
        catch(Exception e)
        {
        }

    }

    /**
     * Adds a questionnaire header. QueSetId is the primary key, so inserting an existing id fails
     * inside insert and leaves the stored row unchanged instead of replacing it.
     */
    public void InsertQueSet(Integer QueSetId,String QueSetName,String QueSetNameDev,Integer FirstQueId,Integer Status,Integer SurveyCnt ){

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("QueSetId",QueSetId);
        contentValues.put("QueSetName",QueSetName);
        contentValues.put("QueSetNameDev",QueSetNameDev);
        contentValues.put("FirstQueId", FirstQueId);
        contentValues.put("Status",Status);
        contentValues.put("SurveyCnt",SurveyCnt);
        try
        {
            db.insert("QueSet",null ,contentValues);
        }
        catch(Exception e)
        {
        }

    }

    /**
     * The numbers are concatenated into the SQL text, so a null SurveyCnt becomes the word null
     * and sets the column to NULL, while a null QueSetId gives where QueSetId = null, which
     * matches no row.
     */
    public void UpdateQueSet(Integer QueSetId,Integer SurveyCnt ){

        SQLiteDatabase db = this.getWritableDatabase();
        String query = "Update QueSet Set SurveyCnt = "+ SurveyCnt + " where QueSetId = "+ QueSetId;
        try {
            db.execSQL(query);
        }
        catch(Exception e)
        {
            e.getMessage();
        }
    }

    /**
     * Returns an open cursor over id, name and QueSetNameDev of every questionnaire, in that
     * column order, or null if opening the database fails; the caller must close it.
     */
    public Cursor getQSets(){

        Cursor c =null;

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            c = db.rawQuery("select QueSetId,QueSetName,QueSetNameDev from QueSet", null);
        }
        catch(Exception e){

            e.printStackTrace();
        }


        return c;

    }


    /**
     * Stores one question with key QueSetId*1000 + QueId, e.g. set 3 and question 12 give 3012.
     * Keys stay distinct only while QueId is below 1000: set 3 with QueId 1000 and set 4 with
     * QueId 0 both give 4000, and the second insert then fails. A null QueSetId or QueId throws a
     * NullPointerException while unboxing, before the try block.
     */
    public void InsertQuestions(Integer QueSetId,Integer QueId,Integer QueNo,String QueText,String QueTextDev,Integer QueTypeId
            ,String HintText,String HintTextDev,Integer NextQueId, Integer Status,String MinVal,String MaxVal  ){

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        Integer id = (QueSetId*1000) + QueId;
        contentValues.put("Id",id);
        contentValues.put("QueSetId",QueSetId);
        contentValues.put("QueId",QueId);
        contentValues.put("QueNo",QueNo);
        contentValues.put("QueText",QueText);
        contentValues.put("QueTextDev",QueTextDev);
        // ContentValues keys are column names, so this must read QueTpyeId as the column is
        // spelled in Questions; the spelling QueTypeId used by TQuestions would make this insert
        // fail.
        contentValues.put("QueTpyeId",QueTypeId);
        contentValues.put("HintText", HintText);
        contentValues.put("HintTextDev", HintTextDev);
        contentValues.put("NextQueId", NextQueId);
        contentValues.put("Status",Status);
        contentValues.put("MinVal",MinVal);
        contentValues.put("MaxVal",MaxVal);
        try
        {
            db.insert("Questions",null ,contentValues);
        }
        catch(Exception e)
        {
        }

    }

    /**
     * Relinks the chain. getNextQue follows NextQueId to the question whose QueId equals it in the
     * same set, and getPrevQue searches in the other direction, so a change here alters both
     * walks.
     */
    public void UpdateNextQueIdQuestion(Integer QueSetId,Integer QueId,Integer NextQueId  ){

        SQLiteDatabase db = this.getWritableDatabase();
        String query = "Update Questions Set NextQueId = "+ NextQueId + " where QueSetId = "+ QueSetId + " and QueId = " + QueId;
        try {
            db.execSQL(query);
        }
        catch(Exception e)
        {
            e.getMessage();
        }
    }

    /**
     * Same relink in the per-student copy; the StudentId condition leaves other students' copies
     * of the question unchanged.
     */
    public void UpdateDyNextQueIdQuestion(Integer QueSetId,Integer QueId,Integer NextQueId,Integer studentId  ){

        SQLiteDatabase db = this.getWritableDatabase();
        String query = "Update DyQuestions Set NextQueId = "+ NextQueId + " where QueSetId = "+ QueSetId + " and QueId = " + QueId+ " and StudentId = "+studentId;
        try {
            db.execSQL(query);
        }
        catch(Exception e)
        {
            e.getMessage();
        }
    }

    /**
     * The question text is bound as a parameter, so quotes or commas in it cannot break the
     * statement; only the numeric ids are concatenated.
     */
    public void UpdateQuestionEng(Integer QueSetId,Integer QueId,String QueText  ){

        SQLiteDatabase db = this.getWritableDatabase();
        String query = "Update Questions Set QueText = ? where QueSetId = "+ QueSetId + " and QueId = " + QueId;
        try {
            db.execSQL(query, new Object[]{QueText});
        }
        catch(Exception e)
        {
            e.getMessage();
        }
    }
    /**
     * Same as UpdateQuestionEng, but writes the QueTextDev column.
     */
    public void UpdateQuestionDev(Integer QueSetId,Integer QueId,String QueTextDev  ){

        SQLiteDatabase db = this.getWritableDatabase();
        String query = "Update Questions Set QueTextDev = ? where QueSetId = "+ QueSetId + " and QueId = " + QueId;
        try {
            db.execSQL(query, new Object[]{QueTextDev});
        }
        catch(Exception e)
        {
            e.getMessage();
        }
    }

    /**
     * Stores one column of a table question with key QueSetId*100000 + QueId*100 + QueNo; e.g. set
     * 2, question 15, column 4 give 200000 + 1500 + 4 = 201504. Keys stay distinct while QueNo is
     * below 100 and QueId below 1000.
     */
    public void InsertTableQuestions(Integer QueSetId,Integer QueId,Integer QueNo,String QueText,String QueTextDev,Integer QueTypeId
            ,String HintText,String HintTextDev,Integer NextQueId, Integer Status  ){

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        Integer id = (QueSetId*100000) + (QueId*100) + QueNo;
        contentValues.put("Id",id);
        contentValues.put("QueSetId",QueSetId);
        contentValues.put("QueId",QueId);
        contentValues.put("QueNo",QueNo);
        contentValues.put("QueText",QueText);
        contentValues.put("QueTextDev",QueTextDev);
        // TQuestions spells the type column QueTypeId, unlike Questions, and the key here must
        // follow this table's spelling.
        contentValues.put("QueTypeId",QueTypeId);
        contentValues.put("HintText", HintText);
        contentValues.put("HintTextDev", HintTextDev);
        contentValues.put("NextQueId", NextQueId);
        contentValues.put("Status",Status);

        try {
            db.insert("TQuestions", null, contentValues);
        } catch (Exception e) {

            e.getMessage();
        }
    }


    /**
     * Takes the database from onCreate, because requesting it from the helper during onCreate
     * would be recursive, and writes the four type ids 1 to 4.
     */
    public void InsQueTypeMaster(SQLiteDatabase db){

        QueTypeMaster( db,1,"Open Ended");
        QueTypeMaster( db,2,"Number");
        QueTypeMaster( db,3,"Single Choice");
        QueTypeMaster( db,4,"Multiple Choice");

    }

    /**
     * Inserts one type row; a repeated id fails inside insert and the existing row stays.
     */
    public void QueTypeMaster(SQLiteDatabase db, Integer QueTpyeId,String QueType){
        ContentValues contentValues = new ContentValues();
        contentValues.put("QueTpyeId",QueTpyeId);
        contentValues.put("QueType",QueType);
        try
        {
            db.insert("QueTypeMaster",null ,contentValues);
        }
        catch(Exception e)
        {
        }
    }

    /**
     * Key is QueSetId*100000 + QueId*100 + AnsNo, e.g. set 2, question 15, option 3 give 201503.
     * Keys stay distinct while AnsNo is below 100 and QueId below 1000.
     */
    public void InsertQueOptions(Integer QueSetId,Integer QueId,Integer AnsNo,String AnsText,String AnsTextDev,Integer Status ){

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        Integer id = (QueSetId*100000) + (QueId*100) + AnsNo;
        contentValues.put("Id",id);
        contentValues.put("QueSetId",QueSetId);
        contentValues.put("QueId",QueId);
        contentValues.put("AnsNo", AnsNo);
        contentValues.put("AnsText",AnsText);
        contentValues.put("AnsTextDev",AnsTextDev);
        contentValues.put("Status", Status);
        try
        {
            db.insert("QueOptions",null ,contentValues);
        }
        catch(Exception e)
        {
        }

    }

    /**
     * Stores one option of one column of a table question. QueSetId*10000000 exceeds the int range
     * once QueSetId reaches 215, and Integer arithmetic then wraps to a wrong key without any
     * error.
     */
    public void InsertTableQueOptions(Integer QueSetId,Integer QueId,Integer QueNo,Integer AnsNo,String AnsText,String AnsTextDev,Integer Status ){

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // The table question's column id times 100, plus AnsNo. Example: QueSetId 2, QueId 15,
        // QueNo 4 and AnsNo 3 give 20000000 + 150000 + 400 + 3 = 20150403.
        Integer id = (QueSetId*10000000) + (QueId*10000) + (QueNo*100) + AnsNo;
        contentValues.put("Id",id);
        contentValues.put("QueSetId",QueSetId);
        contentValues.put("QueId",QueId);
        contentValues.put("QueNo",QueNo);
        contentValues.put("AnsNo", AnsNo);
        contentValues.put("AnsText",AnsText);
        contentValues.put("AnsTextDev",AnsTextDev);
        contentValues.put("Status", Status);
        try {
            db.insert("TQueOptions", null, contentValues);
        } catch (Exception e) {

            e.getMessage();
        }

    }

    /**
     * Returns the stored name of the questionnaire, or an empty string when no row matches or the
     * query throws; the finally block closes the cursor in either case.
     */
    public String GetQsetName(Integer QueSetId){
        Cursor c =null;
        String QueSetName = "";

        try {
            SQLiteDatabase db = this.getReadableDatabase();
            c = db.rawQuery("Select QueSetName from QueSet where QueSetId = "+ QueSetId,null);
            if (c.getCount()>0){
                c.moveToFirst();
                QueSetName =c.getString(0);
            }
        }
        catch(Exception e){

            e.printStackTrace();
        }
        finally {
            if (c != null) {
                c.close();
            }
        }
        return QueSetName;
    }

    /**
     * Same lookup as GetQsetName, reading QueSetNameDev instead.
     */
    public String GetQsetNameDev(Integer QueSetId){
        Cursor c =null;
        String QueSetName = "";

        try {
            SQLiteDatabase db = this.getReadableDatabase();
            c = db.rawQuery("Select QueSetNameDev from QueSet where QueSetId = "+ QueSetId,null);
            if (c.getCount()>0){
                c.moveToFirst();
                QueSetName =c.getString(0);
            }
        }
        catch(Exception e){

            e.printStackTrace();
        }
        finally {
            if (c != null) {
                c.close();
            }
        }
        return QueSetName;
    }

    /**
     * Returns SurveyCnt for the set, or 0 when the set is missing or the query fails.
     */
    public Integer GetQsetSurveyCnt(Integer QueSetId){
        Cursor c =null;
        int SurveyCnt = 0;

        try {
            SQLiteDatabase db = this.getReadableDatabase();
            c = db.rawQuery("Select SurveyCnt from QueSet where QueSetId = "+ QueSetId,null);
            if (c.getCount()>0){
                c.moveToFirst();
                SurveyCnt =c.getInt(0);
            }
        }
        catch(Exception e){

            e.printStackTrace();
        }
        finally {
            if (c != null) {
                c.close();
            }
        }
        return SurveyCnt;
    }

    /**
     * max() over no rows still yields one row holding NULL, so the count check passes even for an
     * empty set; Android's SQLite cursor reads that NULL as 0, which is then returned.
     */
    public Integer maxQueId(Integer QueSetId){
        Cursor c =null;
        int QueId = 0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            c = db.rawQuery("select max(QueId) from Questions where QueSetId = "+ QueSetId, null);
            if (c.getCount()>0){
                c.moveToFirst();
                QueId = c.getInt(0);
            }
        }
        catch (Exception e){

            e.printStackTrace();
        }

        finally {
            if (c != null) {
                c.close();
            }
        }
        return QueId;
    }

    /**
     * Joins QueSet to Questions on FirstQueId to load the first question. Returns null when the
     * set is missing, when FirstQueId matches no QueId in it, or on error. Column positions must
     * stay in step with the Question constructor: set, QueId, QueNo, text, hint, type, next id,
     * then the QueTextDev, HintTextDev, MinVal and MaxVal columns.
     */
    public Question getFirstQue(Integer QueSetId){
        Cursor c =null;
        Question que = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            c = db.rawQuery("select Q.QueSetId,Q.QueId,Q.QueNo,Q.QueText,Q.HintText,Q.QueTpyeId,Q.NextQueId,Q.QueTextDev,Q.HintTextDev,Q.MinVal,Q.MaxVal from QueSet QS,Questions Q where QS.QueSetId = Q.QueSetId and   QS.QueSetId = "+ QueSetId +" and QS.FirstQueId = Q.QueId",null);
            if (c.getCount()>0){
                c.moveToFirst();
                que = new Question(c.getInt(0),c.getInt(1),c.getInt(2),c.getString(3),c.getString(4),c.getInt(5),
                        c.getInt(6),c.getString(7),c.getString(8),c.getString(9),c.getString(10));
            }
        }
        catch(Exception e){

            e.printStackTrace();
        }
        finally {
            if (c != null) {
                c.close();
            }
        }

        return que;
    }

    /**
     * Self-join where Q1 is the current question and Q2 is the row whose QueId equals Q1.NextQueId
     * in the same set; e.g. if question 4 has NextQueId 7, the call with QueId 4 returns question
     * 7. When NextQueId matches no question the result is null, which ends the walk.
     */
    public Question getNextQue(Integer QueSetId,Integer QueId){
        Cursor c =null;
        Question que = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            c = db.rawQuery("select Q2.QueSetId,Q2.QueId,Q2.QueNo,Q2.QueText,Q2.HintText,Q2.QueTpyeId,Q2.NextQueId,Q2.QueTextDev,Q2.HintTextDev,Q2.MinVal,Q2.MaxVal from Questions Q1,Questions Q2 where  Q1.NextQueId = Q2.QueId and Q1.QueSetId = Q2.QueSetId and Q1.QueId = "+ QueId +" and Q1.QueSetId = " + QueSetId,null);
            if (c.getCount()>0){
                c.moveToFirst();
                que = new Question(c.getInt(0),c.getInt(1),c.getInt(2),c.getString(3),c.getString(4),c.getInt(5),
                        c.getInt(6),c.getString(7),c.getString(8),c.getString(9),c.getString(10));
            }
        }
        catch(Exception e){

            e.printStackTrace();
        }
        finally {
            if (c != null) {
                c.close();
            }
        }

        return que;
    }

    /**
     * Loads one question directly by set and QueId without following any link; returns null when
     * it is absent or the query fails.
     */
    public Question getQue(Integer QueSetId,Integer QueId){
        Cursor c =null;
        Question que = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            c = db.rawQuery("select Q.QueSetId,Q.QueId,Q.QueNo,Q.QueText,Q.HintText,Q.QueTpyeId,Q.NextQueId,Q.QueTextDev,Q.HintTextDev,Q.MinVal,Q.MaxVal from Questions Q where   Q.QueId = "+ QueId +" and Q.QueSetId = " + QueSetId,null);
            if (c.getCount()>0){
                c.moveToFirst();
                que = new Question(c.getInt(0),c.getInt(1),c.getInt(2),c.getString(3),c.getString(4),c.getInt(5),
                        c.getInt(6),c.getString(7),c.getString(8),c.getString(9),c.getString(10));
            }
        }
        catch(Exception e){

            e.printStackTrace();
        }
        finally {
            if (c != null) {
                c.close();
            }
        }

        return que;
    }

    /**
     * Finds the predecessor: Q2 is any row of the set whose NextQueId equals the given QueId, so
     * if question 4 points to 7, the call with 7 returns question 4. When several questions point
     * to the same one, only the first returned row is used, and no ORDER BY fixes which one that
     * is.
     */
    public Question getPrevQue(Integer QueSetId,Integer QueId){
        Cursor c =null;
        Question que = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            c = db.rawQuery("select Q2.QueSetId,Q2.QueId,Q2.QueNo,Q2.QueText,Q2.HintText,Q2.QueTpyeId,Q2.NextQueId,Q2.QueTextDev,Q2.HintTextDev,Q2.MinVal,Q2.MaxVal from Questions Q1,Questions Q2 where  Q1.QueId = Q2.NextQueId and Q1.QueSetId = Q2.QueSetId and Q1.QueId = "+ QueId +" and Q1.QueSetId = " + QueSetId,null);
            if (c.getCount()>0){
                c.moveToFirst();
                que = new Question(c.getInt(0),c.getInt(1),c.getInt(2),c.getString(3),c.getString(4),c.getInt(5),
                        c.getInt(6),c.getString(7),c.getString(8),c.getString(9),c.getString(10));
            }
        }
        catch(Exception e){

            e.printStackTrace();
        }
        finally {
            if (c != null) {
                c.close();
            }
        }

        return que;
    }

    /**
     * Returns all options of the question in the order SQLite yields them, as the query has no
     * ORDER BY; the list is empty, never null, when there are none or the query fails.
     */
    public ArrayList<QueOption> getQueOptions(Integer QueSetId,Integer QueId){
        Cursor c =null;
        ArrayList<QueOption> QueOptions = new ArrayList<QueOption>();

        try {
            SQLiteDatabase db = this.getReadableDatabase();
            c = db.rawQuery("select QP.QueSetId,QP.QueId,QP.AnsNo,QP.AnsText,QP.AnsTextDev from QueOptions QP where  QP.QueId = "+ QueId +" and QP.QueSetId = " + QueSetId,null);
            if (c.getCount()>0){
                c.moveToFirst();
                do{
                    QueOptions.add(new QueOption(c.getInt(0),c.getInt(1),
                            c.getInt(2),c.getString(3),c.getString(4)));
                }while (c.moveToNext());
            }
        }
        catch(Exception e){

            e.printStackTrace();
        }
        finally {
            if (c != null) {
                c.close();
            }
        }

        return QueOptions;
    }

    /**
     * Counts question rows across every questionnaire, not just one set.
     */
    public Integer QuesCount(){

        Cursor c =null;
        Integer cnt =0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            c = db.rawQuery("select count(*)as cnt from Questions",null);
            if (c.getCount()>0){
                c.moveToFirst();
                cnt = c.getInt(0);
            }
        }
        catch(Exception e){

            e.printStackTrace();
        }
        finally {
            if (c != null) {
                c.close();
            }
        }
        return cnt ;
    }

    /**
     * Counts Questions rows with Status 2; SQLite column names are case-insensitive, so status
     * matches the Status column.
     */
    public Integer dynamicQuesCount(){

        Cursor c =null;
        Integer cnt =0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            c = db.rawQuery("select count(*)as cnt from Questions where status = 2",null);
            if (c.getCount()>0){
                c.moveToFirst();
                cnt = c.getInt(0);
            }
        }
        catch(Exception e){

            e.printStackTrace();
        }
        finally {
            if (c != null) {
                c.close();
            }
        }
        return cnt ;
    }


    /**
     * Creates a respondent with the current device time as RegDateTime, an empty ResSelfie until
     * UpdateRespondentselfie fills it, and Status 1. QueSetId is stored in its own column, while
     * most readers below derive the set from RespondentId instead, so the two must agree.
     */
    public void InsertRespondent(Integer RespondentId,String RespondentName,String RespondentMobile,Integer QueSetId){

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // SimpleDateFormat uses the device's default time zone and locale; every timestamp this
        // class generates uses this same pattern.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String currentDateTimeString = sdf.format(new Date());

        contentValues.put("RespondentId", RespondentId);
        contentValues.put("RespondentName",RespondentName);
        contentValues.put("RespondentMobile",RespondentMobile);
        contentValues.put("RegDateTime",currentDateTimeString);
        contentValues.put("ResSelfie","");
        contentValues.put("Status", 1);
        contentValues.put("QueSetId", QueSetId);
        try
        {
            db.insert("RespondentDetails",null ,contentValues);
        }
        catch(Exception e)
        {
        }

    }

    /**
     * Finds the largest respondent id of a questionnaire. SQLite divides the integer id by 100
     * with integer division, and subtracting 0.5 then rounding gives that quotient back: 1207/100
     * = 12, 12 - 0.5 = 11.5, round(11.5) = 12, so ids 1200 to 1299 match set 12. With no match max
     * is NULL and the method returns 0.
     */
    public Integer maxRespondentId(Integer QueSetId){
        Cursor c =null;
        int RespondentId = 0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            c = db.rawQuery("select max(RespondentId) from RespondentDetails where round((RespondentId/100)-0.5) = "+ QueSetId.toString(), null);
            if (c.getCount()>0){
                c.moveToFirst();
                RespondentId = c.getInt(0);
            }
        }
        catch (Exception e){

            e.printStackTrace();
        }

        finally {
            if (c != null) {
                c.close();
            }
        }
        return RespondentId;
    }

    /**
     * Returns an open cursor with name, mobile, id, set, registration time, ResSelfie and Status
     * in that order, or null if opening fails; the caller closes it.
     */
    public Cursor getRespondentdetails(Integer RespondentId){

        Cursor c =null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();
            c = db.rawQuery("select RespondentName,RespondentMobile,RespondentId,QueSetId,RegDateTime,ResSelfie,Status from RespondentDetails where RespondentId = "+ RespondentId,null);
        }
        catch(Exception e){

            e.printStackTrace();
        }

        return c;
    }

    /**
     * Name and mobile are bound as parameters while the id is concatenated; other columns,
     * including Status and ResSelfie, keep their values.
     */
    public void UpdateRespondent(Integer RespondentId,String RespondentName,String RespondentMobile){

        SQLiteDatabase db = this.getWritableDatabase();

        String query = "Update RespondentDetails Set  RespondentName = ? , RespondentMobile = ? where RespondentId = "+ RespondentId ;
        try {
            db.execSQL(query, new Object[]{RespondentName, RespondentMobile});
        }
        catch(Exception e)
        {
            e.getMessage();
        }

    }

    /**
     * Stores the string given as ResSelfie; getRespondentSelfoePath returns it later.
     */
    public void UpdateRespondentselfie(Integer RespondentId,String ResSelfie){

        SQLiteDatabase db = this.getWritableDatabase();

        String query = "Update RespondentDetails Set  ResSelfie = ? where RespondentId = "+ RespondentId ;
        try {
            db.execSQL(query, new Object[]{ResSelfie});
        }
        catch(Exception e)
        {
            e.getMessage();
        }

    }

    /**
     * Returns ResSelfie, or an empty string when the respondent does not exist or the query fails.
     */
    public String getRespondentSelfoePath(Integer RespondentId){
        Cursor c =null;
        String RespondentSelfoePath = "";


        try {
            SQLiteDatabase db = this.getReadableDatabase();
            c = db.rawQuery("select ResSelfie from RespondentDetails S where S.RespondentId = "+ RespondentId,null);
            if (c.getCount()>0){
                c.moveToFirst();
                RespondentSelfoePath =c.getString(0);
            }
        }
        catch(Exception e){

            e.printStackTrace();
        }
        finally {
            if (c != null) {
                c.close();
            }
        }
        return RespondentSelfoePath;
    }


    /**
     * Stores one answer with ResponseId = RespondentId*100 + QueId, e.g. respondent 1207 answering
     * question 5 gives 120705. A second insert for the same pair fails on that key and keeps the
     * earlier answer, so changes go through UpdateResponses. Keys stay distinct only while QueId
     * is below 100.
     */
    public void InsertResponses(long RespondentId,long QueId,String Answer){

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String currentDateTimeString = sdf.format(new Date());
        Long id = (RespondentId*100) + QueId;
        contentValues.put("ResponseId", id);
        contentValues.put("RespondentId",RespondentId);
        contentValues.put("QueId",QueId);
        contentValues.put("Answer",Answer);

        contentValues.put("ResponseDateTime",currentDateTimeString);
        contentValues.put("Status", 1);
        try
        {
            db.insert("Responses",null ,contentValues);
        }
        catch(Exception e)
        {
        }

    }

    /**
     * RespondentId is written as a quoted literal such as '1207'; since the column has integer
     * affinity, SQLite converts that text to a number before comparing, so it still matches the
     * stored integer.
     */
    public void UpdateResponses(Integer RespondentId,Integer QueId,String Answer){

        SQLiteDatabase db = this.getWritableDatabase();
        String query = "Update Responses Set  Answer = ? Where RespondentId ='"+ RespondentId + "' and QueId = "+ QueId ;

        try {
            db.execSQL(query, new Object[]{Answer});
        }
        catch(Exception e)
        {

        }

    }

    /**
     * insert or replace keys on RespondentId, so a later call for the same respondent overwrites
     * both the link and the checksum. Unlike the other writers this has no try block, so an
     * SQLException reaches the caller.
     */
    public void UpdateUpdStatus(int RespondentId,String DownloadLink,String DocCheckSum){
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("insert or replace into UpdStatus(RespondentId,DownloadLink,DocCheckSum) values(?,?,?)",
                new Object[]{RespondentId, DownloadLink, DocCheckSum});
    }

    /**
     * Changes RespondentDetails.Status, the value the count methods read as 1, 2, 3 or 9, and no
     * row in Responses.
     */
    public void UpdateResponseStatus(Integer RespondentId,Integer Status){

        SQLiteDatabase db = this.getWritableDatabase();

        String query = "Update RespondentDetails Set  Status = "+ Status + " where RespondentId = "+ RespondentId ;
        try {
            db.execSQL(query);
        }
        catch(Exception e)
        {
            e.getMessage();
        }

    }

    /**
     * Returns null, not an empty string, when the respondent has no answer to the question, which
     * lets a missing answer be told apart from a stored empty one.
     */
    public String getResponses(Integer RespondentId,Integer QueId){
        Cursor c =null;
        String Answer = null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();
            c = db.rawQuery("select Answer from Responses where RespondentId = "+ RespondentId + " and QueId = "+ QueId,null);
            if (c.getCount()>0){
                c.moveToFirst();
                Answer =c.getString(0);
            }
        }
        catch(Exception e){

            e.printStackTrace();
        }
        finally {
            if (c != null) {
                c.close();
            }
        }
        return Answer;
    }


    //Student Table

    public void InsertStudent(Integer StudentId, String MobileNo,String Name,long Stream,long Medium,String RollNo,
                              String MailId,String Division,String TeacherOTP,
                              Integer Status){

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String currentDateTimeString = sdf.format(new Date());
        contentValues.put("StudentId", StudentId);
        contentValues.put("MobileNo",MobileNo);
        contentValues.put("Name",Name);
        contentValues.put("Stream",Stream);

        contentValues.put("Medium",Medium);
        contentValues.put("RollNo",RollNo);
        contentValues.put("MailId",MailId);
        contentValues.put("Division",Division);

        contentValues.put("TeacherOTP",TeacherOTP);
        // CDate and MDate both get the same current time and both IP columns start empty; a
        // repeated StudentId fails inside insert and the earlier profile stays as it was.
        contentValues.put("CDate",currentDateTimeString);
        contentValues.put("MDate",currentDateTimeString);
        contentValues.put("CIPAddress","");
        contentValues.put("MIPAddress","");
        contentValues.put("Status", Status);

        try
        {
            db.insert("STUDENTS",null ,contentValues);
        }
        catch(Exception e)
        {
        }

    }

    /**
     * Updates the profile fields of one student, binding the id as a where argument; MobileNo, the
     * dates, the IP columns and Status are not touched.
     */
    public void UpdateStudentProfile(Integer StudentId, String Name,long Stream,long Medium,
                                     String RollNo,String MailId,String Division,String TeacherOTP){

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();

        contentValues.put("Name",Name);
        contentValues.put("Stream",Stream);
        contentValues.put("Medium", Medium);

        contentValues.put("RollNo",RollNo);
        contentValues.put("MailId",MailId);
        contentValues.put("Division",Division);
        contentValues.put("TeacherOTP",TeacherOTP);


        String[] whereargs = {String.valueOf(StudentId)};
        try
        {
            db.update("STUDENTS",contentValues,"StudentId = ?",whereargs);
        }
        catch(Exception e)
        {
            e.getMessage();
        }

    }

    /**
     * Returns an open cursor with mobile, name, stream, medium, roll number, mail, division and
     * TeacherOTP in that order; the caller closes it.
     */
    public Cursor GetProfile(Integer StudentId){
        Cursor c =null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();
            c = db.rawQuery("select MobileNo,Name,Stream,Medium,RollNo,MailId,Division,TeacherOTP from STUDENTS S where S.StudentId = "+ StudentId,null);
        }
        catch(Exception e){

            e.printStackTrace();
        }
        return c;
    }

    /**
     * Returns the student's MobileNo, or an empty string when there is no row or the query fails.
     */
    public String getMobileNo(Integer StudentId){
        Cursor c =null;
        String mobileNo = "";


        try {
            SQLiteDatabase db = this.getReadableDatabase();
            c = db.rawQuery("select MobileNo from STUDENTS S where S.StudentId = "+ StudentId,null);
            if (c.getCount()>0){
                c.moveToFirst();
                mobileNo =c.getString(0);
            }
        }
        catch(Exception e){

            e.printStackTrace();
        }
        finally {
            if (c != null) {
                c.close();
            }
        }
        return mobileNo;
    }

    /**
     * Same pattern as getMobileNo, reading TeacherOTP.
     */
    public String GetTeacherCode(Integer StudentId){
        Cursor c =null;
        String TeacherOTP = "";

        try {
            SQLiteDatabase db = this.getReadableDatabase();
            c = db.rawQuery("select TeacherOTP from STUDENTS S where S.StudentId = "+ StudentId,null);
            if (c.getCount()>0){
                c.moveToFirst();
                TeacherOTP =c.getString(0);
            }
        }
        catch(Exception e){

            e.printStackTrace();
        }
        finally {
            if (c != null) {
                c.close();
            }
        }
        return TeacherOTP;
    }

    /**
     * Same pattern as getMobileNo, reading Name.
     */
    public String getStudentName(Integer StudentId){
        Cursor c =null;
        String StudentName = "";

        try {
            SQLiteDatabase db = this.getReadableDatabase();
            c = db.rawQuery("select Name from STUDENTS S where S.StudentId = "+ StudentId,null);
            if (c.getCount()>0){
                c.moveToFirst();
                StudentName =c.getString(0);
            }
        }
        catch(Exception e){

            e.printStackTrace();
        }
        finally {
            if (c != null) {
                c.close();
            }
        }
        return StudentName;
    }

    /**
     * Counts respondents of the set whose Status is anything but 9, with the id-to-set rule of
     * maxRespondentId: ids 1200 to 1299 count toward set 12. A row with NULL Status is not
     * counted, because NULL != 9 is not true in SQL.
     */
    public Integer GetResponsesCount(Integer QueSetId){

        Cursor c =null;
        Integer cnt =0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            c = db.rawQuery("select count(*)as cnt from RespondentDetails RD where RD.Status != 9 and round((RD.RespondentId/100)-0.5) = "+ QueSetId.toString(),null);
            if (c.getCount()>0){
                c.moveToFirst();
                cnt = c.getInt(0);
            }
        }
        catch(Exception e){

            e.printStackTrace();
        }
        finally {
            if (c != null) {
                c.close();
            }
        }
        return cnt ;
    }
    /**
     * Counts respondents of the set with Status 1; the next two methods do the same for Status 2
     * and Status 3.
     */
    public Integer GetIncompleteResponsesCount(Integer QueSetId){

        Cursor c =null;
        Integer cnt =0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            c = db.rawQuery("select count(*)as cnt from RespondentDetails RD where RD.Status = 1 and round((RD.RespondentId/100)-0.5) = "+ QueSetId.toString(),null);
            if (c.getCount()>0){
                c.moveToFirst();
                cnt = c.getInt(0);
            }
        }
        catch(Exception e){

            e.printStackTrace();
        }
        finally {
            if (c != null) {
                c.close();
            }
        }
        return cnt ;
    }
    public Integer GetfinishedResponsesCount(Integer QueSetId){

        Cursor c =null;
        Integer cnt =0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            c = db.rawQuery("select count(*)as cnt from RespondentDetails RD where RD.Status = 2 and round((RD.RespondentId/100)-0.5) = "+ QueSetId.toString(),null);
            if (c.getCount()>0){
                c.moveToFirst();
                cnt = c.getInt(0);
            }
        }
        catch(Exception e){

            e.printStackTrace();
        }
        finally {
            if (c != null) {
                c.close();
            }
        }
        return cnt ;
    }
    public Integer GetserversubmitedResponsesCount(Integer QueSetId){

        Cursor c =null;
        Integer cnt =0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            c = db.rawQuery("select count(*)as cnt from RespondentDetails RD where RD.Status = 3 and round((RD.RespondentId/100)-0.5) = "+ QueSetId.toString(),null);
            if (c.getCount()>0){
                c.moveToFirst();
                cnt = c.getInt(0);
            }
        }
        catch(Exception e){

            e.printStackTrace();
        }
        finally {
            if (c != null) {
                c.close();
            }
        }
        return cnt ;
    }
    /**
     * Builds a Respondent for each row of the set whose Status is not 9, with cursor columns in
     * the constructor's order: id, set, name, mobile, registration time, ResSelfie, Status. Rows
     * come in whatever order SQLite returns, as there is no ORDER BY.
     */
    public ArrayList<Respondent> GetRespondentlist(Integer QueSetId){
        Cursor c =null;
        ArrayList<Respondent> Respondentlist = new ArrayList<Respondent>();

        try {
            SQLiteDatabase db = this.getReadableDatabase();
            c = db.rawQuery("select RespondentId,QueSetId,RespondentName,RespondentMobile,RegDateTime,ResSelfie,Status from RespondentDetails RD where RD.Status != 9 and round((RD.RespondentId/100)-0.5) = "+ QueSetId.toString(),null);
            if (c.getCount()>0){
                c.moveToFirst();
                do {


                    Respondentlist.add(
                            new Respondent(c.getInt(0), c.getInt(1),
                                    c.getString(2),c.getString(3),
                                    c.getString(4),c.getString(5),
                                    c.getInt(6)));
                }
                while (c.moveToNext());
            }
        }
        catch(Exception e){

            e.printStackTrace();
        }
        finally {
            if (c != null) {
                c.close();
            }
        }
        return Respondentlist;
    }
    /**
     * Returns an open cursor joining two row sets: each answer of the respondent matched to the
     * Questions row with the same QueId, and every Questions row of type 5 with an empty answer
     * and 0 as its time. The second half is not limited by respondent or set, and union drops rows
     * that are identical in all nine columns.
     */
    public Cursor GetResponsesView(Integer RespondentId){
        Cursor c =null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();
            c = db.rawQuery("select RD.QueId,Q.QueNo,Q.QueText,Q.QueTpyeId,RD.Answer,RD.ResponseDateTime,RD.Status,Q.QueSetId,Q.QueTextDev from Responses RD,Questions Q where RD.QueId = Q.QueId and RD.RespondentId = "+ RespondentId+" union "+
                    "select Q.QueId,Q.QueNo,Q.QueText,Q.QueTpyeId,'',0,Q.Status,Q.QueSetId,Q.QueTextDev from Questions Q where Q.QueTpyeId = 5",null);
        }
        catch(Exception e){

            e.printStackTrace();
        }
        return c;
    }
    /**
     * Counts the respondent's rows in Responses; given the ResponseId scheme, that is one per
     * answered question.
     */
    public Integer GetsubmitedResqueCount(Integer RespondentId){

        Cursor c =null;
        Integer cnt =0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            c = db.rawQuery("select count(*)as cnt from Responses RD where RD.RespondentId = "+ RespondentId,null);
            if (c.getCount()>0){
                c.moveToFirst();
                cnt = c.getInt(0);
            }
        }
        catch(Exception e){

            e.printStackTrace();
        }
        finally {
            if (c != null) {
                c.close();
            }
        }
        return cnt ;
    }

    /**
     * Returns 1 when the respondent has at least one live TResponses row and 0 otherwise, so the
     * result is a flag rather than a count.
     */
    public Integer GetTablesubmitedResqueCount(Integer RespondentId){

        Cursor c =null;
        Integer cnt =0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            c = db.rawQuery("select count(*)as cnt from TResponses RD where RD.RespondentId = "+ RespondentId +" and Status = 1",null);
            if (c.getCount()>0){
                c.moveToFirst();
                if (c.getInt(0)>0){
                    cnt = 1;
                }
            }
        }
        catch(Exception e){

            e.printStackTrace();
        }
        finally {
            if (c != null) {
                c.close();
            }
        }
        return cnt ;
    }

    /**
     * Returns every Responses row of the respondent, whatever its Status, as an open cursor for
     * the caller to close.
     */
    public Cursor getResponsestoupload(Integer RespondentId){
        Cursor c =null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();
            c = db.rawQuery("select ResponseId,RespondentId,QueId,Answer,ResponseDateTime,Status from Responses where RespondentId = "+ RespondentId ,null);
        }
        catch(Exception e){

            e.printStackTrace();
        }
        return c;
    }

    /**
     * Turns a comma list of option numbers into their texts for one table column: ansNos "1, 3"
     * becomes two bound values, the query becomes AnsNo in (?,?), and the matching AnsText values
     * are joined with commas in the order SQLite returns them. A null ansNos throws inside the
     * try, and an empty string is returned.
     */
    public String GetOptions(Integer QueSetId,Integer QueId,Integer QueNo,String ansNos){
        Cursor c =null;
        String OptionTxt = "";

        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String[] ansArgs = splitList(ansNos);
            // The option numbers are bound as text; the IN list takes on the integer affinity of
            // AnsNo for comparison, so '3' compares equal to 3.
            c = db.rawQuery("select AnsText from TQueOptions where AnsNo in (" + placeholders(ansArgs.length) + ")  and QueNo = "+ QueNo + " and QueId = "+ QueId + " and QueSetId = " +QueSetId,ansArgs);
            if (c.getCount()>0){
                c.moveToFirst();
                String s = "";
                do{
                    // s is empty before the first row and a comma afterwards, so no comma leads
                    // the result: texts A and B give A,B.
                    OptionTxt =OptionTxt +s + c.getString(0);
                    s = ",";
                }while (c.moveToNext());
            }
        }
        catch(Exception e){

            e.printStackTrace();
        }
        finally {
            if (c != null) {
                c.close();
            }
        }
        return OptionTxt;
    }

    /**
     * Returns the columns of one table question in the order SQLite yields them; getallTQues
     * returns the same columns sorted by QueNo.
     */
    public ArrayList<TQue> getTQues(Integer QueSetId,Integer QueId){
        Cursor c =null;
        ArrayList<TQue> allQues = new ArrayList<TQue>();

        try {
            SQLiteDatabase db = this.getReadableDatabase();
            c = db.rawQuery("select QP.QueSetId,QP.QueId,QP.QueNo,QP.QueText,QP.QueTypeId,QP.QueTextDev from TQuestions QP where  QP.QueId = "+ QueId +" and QP.QueSetId = " + QueSetId,null);
            if (c.getCount()>0){
                c.moveToFirst();
                do{
                    allQues.add(new TQue(c.getInt(0),c.getInt(1),c.getInt(2),c.getString(3),c.getInt(4),c.getString(5)));
                }while (c.moveToNext());
            }
        }
        catch(Exception e){

            e.printStackTrace();
        }
        finally {
            if (c != null) {
                c.close();
            }
        }

        return allQues;
    }
    /**
     * Returns the options of one column of a table question; the list is empty, never null, when
     * none match or the query fails.
     */
    public ArrayList<TQueOption> getTQueOptions(Integer QueSetId,Integer QueId,Integer QueNo){
        Cursor c =null;
        ArrayList<TQueOption> tqueOptions = new ArrayList<TQueOption>();

        try {
            SQLiteDatabase db = this.getReadableDatabase();
            c = db.rawQuery("select QP.QueSetId,QP.QueId,QP.AnsNo,QP.AnsText,QP.AnsTextDev from TQueOptions QP where  QP.QueId = "+ QueId +" and QP.QueSetId = " + QueSetId + " and QP.QueNo = "+ QueNo,null);
            if (c.getCount()>0){
                c.moveToFirst();
                do{
                    tqueOptions.add(new TQueOption(c.getInt(0),c.getInt(1),
                            c.getInt(2),c.getString(3),c.getString(4)));
                }while (c.moveToNext());
            }
        }
        catch(Exception e){

            e.printStackTrace();
        }
        finally {
            if (c != null) {
                c.close();
            }
        }

        return tqueOptions;
    }

    /**
     * Has no try block, so a query error reaches the caller; the returned cursor is also stored in
     * res and the caller must close it.
     */
    public Cursor getallTQues(Integer QueSetId,Integer QueId){
        res =  this.getReadableDatabase().rawQuery(
                "select QP.QueSetId,QP.QueId,QP.QueNo,QP.QueText,QP.QueTypeId,QP.QueTextDev from TQuestions QP " +
                        "Where  QP.QueSetId = "+QueSetId+" and QP.QueId = "+QueId+" order by QP.QueNo"
                , null);

        return res;
    }

    /**
     * Inner join of the table question's columns with the respondent's live answers for row SrNo,
     * sorted by QueNo; a column without such an answer is left out rather than returned with an
     * empty answer.
     */
    public Cursor getallTQueswithdata(Integer QueSetId,Integer QueId,Integer SrNo,Integer RespondentId){
        res =  this.getReadableDatabase().rawQuery(
                "select QP.QueSetId,QP.QueId,QP.QueNo,QP.QueText,QP.QueTypeId,QP.QueTextDev,T.Answer from TQuestions QP,TResponses T " +
                        "Where  QP.QueSetId = "+QueSetId+" and QP.QueId = "+QueId+" and QP.QueNo = T.QueNo and QP.QueId = T.QueId and T.SrNo = " +SrNo+" and T.RespondentId = "+RespondentId+" and T.Status = 1 order by QP.QueNo"
                , null);

        return res;
    }
    /**
     * Stores one cell of a table answer with ResponseId = 100*(RespondentId*10000 + QueId*100 +
     * QueNo) + SrNo; e.g. respondent 1207, question 15, column 4, row 2 give 100*(12070000 + 1500
     * + 4) + 2 = 1207150402. The long arithmetic keeps this within range, and keys stay distinct
     * while QueId, QueNo and SrNo are each below 100. Inserting the same cell again fails on the
     * key and keeps the old row.
     */
    public void InsertTResponses(long RespondentId,long QueId,long SrNo,long QueNo,String Answer){

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String currentDateTimeString = sdf.format(new Date());
        Long id = 100*((RespondentId*10000) + (QueId*100) + QueNo)+SrNo;
        contentValues.put("ResponseId", id);
        contentValues.put("RespondentId",RespondentId);
        contentValues.put("QueId",QueId);
        contentValues.put("SrNo",SrNo);
        contentValues.put("QueNo",QueNo);

        contentValues.put("Answer",Answer);

        contentValues.put("ResponseDateTime",currentDateTimeString);
        contentValues.put("Status", 1);
        try
        {
            db.insert("TResponses",null ,contentValues);
        }
        catch(Exception e)
        {
        }

    }

    /**
     * Changes the answer of one cell in place, whatever its Status; the answer is bound as a
     * parameter and the ids are concatenated.
     */
    public void UpdateTResponses(long RespondentId,long QueId,long SrNo,long QueNo,String Answer){

        SQLiteDatabase db = this.getWritableDatabase();
        String query = "Update TResponses Set Answer = ? where RespondentId = " + RespondentId + " and QueId = "+ QueId + " and QueNo = " + QueNo + " and SrNo = " +SrNo ;

        try {
            db.execSQL(query, new Object[]{Answer});
            // The logged text is assembled separately for reading and is not what runs; the
            // executed statement binds the answer.
            Log.i("op","UpdateTResponses: Update TResponses Set Answer = '"+ Answer + "' where RespondentId = " + RespondentId + " and QueId = "+ QueId + " and QueNo = " + QueNo + " and SrNo = " +SrNo);
        }
        catch(Exception e)
        {
            e.getMessage();
        }

    }

    /**
     * Marks every cell of row SrNo, across all columns of the question, with Status 8 instead of
     * deleting it. These rows keep their ResponseId, and maxRowId still counts them, so maxRowId +
     * 1 stays clear of their keys.
     */
    public void RemoveTResponses(long RespondentId,long QueId,long SrNo){

        SQLiteDatabase db = this.getWritableDatabase();
        String query = "Update TResponses Set Status = 8 where RespondentId = " + RespondentId + " and QueId = "+ QueId + " and SrNo = " +SrNo ;

        try {
            db.execSQL(query);

        }
        catch(Exception e)
        {
            e.getMessage();
        }

    }

    /**
     * Returns the largest SrNo ever used for the question, rows marked 8 included, or 0 when there
     * are none.
     */
    public Integer maxRowId(Integer RespondentId,Integer QueId){
        Cursor c =null;
        int SrNo = 0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            c = db.rawQuery("select max(SrNo) from TResponses Where RespondentId = " + RespondentId + " and QueId = "+ QueId, null);
            if (c.getCount()>0){
                c.moveToFirst();
                SrNo = c.getInt(0);
            }
        }
        catch (Exception e){

            e.printStackTrace();
        }

        finally {
            if (c != null) {
                c.close();
            }
        }
        return SrNo;
    }

    /**
     * Counts distinct live row numbers: with SrNo 1, 2 and 3 stored and row 2 marked 8, this gives
     * 2 while maxRowId gives 3.
     */
    public Integer totalfamilymember(Integer RespondentId,Integer QueId){
        Cursor c =null;
        int SrNo = 0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            c = db.rawQuery("select count(distinct [SrNo]) as cnt from TResponses Where RespondentId = " + RespondentId + " and QueId = "+ QueId + " and Status = 1", null);
            if (c.getCount()>0){
                c.moveToFirst();
                SrNo = c.getInt(0);
            }
        }
        catch (Exception e){

            e.printStackTrace();
        }

        finally {
            if (c != null) {
                c.close();
            }
        }

        return SrNo;
    }

    /**
     * Returns one live row of a table answer joined to TQuestions so each cell carries its
     * QueTypeId; the QueSetId condition picks the right definition when several sets share a QueId
     * and QueNo. The caller closes the cursor.
     */
    public Cursor GetResponses(Integer RespondentId,Integer QueId,Integer SrNo,Integer QueSetId){

        Cursor c =null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();
            c = db.rawQuery("select QP.ResponseId,QP.RespondentId,QP.QueId,QP.QueNo,QP.Answer,TQ.QueTypeId,QP.SrNo,QP.Status from TResponses QP, TQuestions TQ " +
                    "Where TQ.QueSetId = " + QueSetId + " and QP.QueId = TQ.QueId and QP.QueNo = TQ.QueNo and QP.RespondentId = "+ RespondentId + " and QP.QueId = "+ QueId + " and QP.SrNo = " + SrNo + " and QP.Status = 1"
                , null);


        }
        catch(Exception e){

            e.printStackTrace();
        }


        return c;
    }


    /**
     * Lists every SrNo used for the question, rows marked 8 included, since there is no Status
     * filter.
     */
    public Cursor Getdoistinctsrno(Integer RespondentId,Integer QueId){

        Cursor c =null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();
            c = db.rawQuery("select distinct [SrNo]  from TResponses Where RespondentId = "+ RespondentId + " and QueId = "+ QueId,null);
        }
        catch(Exception e){

            e.printStackTrace();
        }


        return c;
    }
    /**
     * Returns the questions of a whole set, unordered, as an open cursor for the caller to close.
     */
    public Cursor GetQuestionnaireView(Integer QueSetId,Integer QueId){
        Cursor c =null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();
            c = db.rawQuery("select Q.QueId,Q.QueNo,Q.QueText,Q.QueTpyeId,Q.QueTextDev,Q.HintText,Q.HintTextDev,Q.NextQueId from Questions Q where Q.QueSetId = "+ QueSetId,null);
        }
        catch(Exception e){

            e.printStackTrace();
        }


        return c;
    }

    /**
     * Returns all TResponses rows of the respondent, those with Status 8 included, as an open
     * cursor.
     */
    public Cursor getTableResponsestoupload(Integer RespondentId){
        Cursor c =null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();
            c = db.rawQuery("select ResponseId,RespondentId,QueId,SrNo,QueNo,Answer,ResponseDateTime,Status from TResponses where RespondentId = "+ RespondentId  ,null);
        }
        catch(Exception e){

            e.printStackTrace();
        }


        return c;
    }
    //Excel Export

    public Cursor getexcelheader(Integer QueSetId){
        Cursor c =null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // Sorted by QueId and without type 5; getexcelresponse also sorts answers by QueId,
            // which keeps header and answer order aligned for the questions both contain.
            c = db.rawQuery("SELECT Q.[QueId],Q.QueText,Q.QueTextDev  FROM Questions Q where  Q.QueTpyeId != 5 and Q.QueSetId = "+ QueSetId + " order by Q.[QueId]" ,null);
        }
        catch(Exception e){

            e.printStackTrace();
        }
        return c;
    }
    public Cursor getrespondentId(Integer QueSetId){
        Cursor c =null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // Lists every respondent id of the set in ascending order, whatever its Status, by the
            // id/100 rule of maxRespondentId.
            c = db.rawQuery("SELECT R.[RespondentId] FROM [RespondentDetails] R where round((R.RespondentId/100)-0.5) = "+ QueSetId.toString() + " order by R.[RespondentId] asc" ,null);
        }
        catch(Exception e){

            e.printStackTrace();
        }
        return c;
    }

    public Cursor getexcelresponse(Integer RespondentId){
        Cursor c =null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // Joins each answer to its respondent and to the question of that respondent's own
            // set, taking QueSetId from RespondentDetails; an answer whose respondent row is
            // missing is left out.
            c = db.rawQuery("SELECT R.[ResponseId]\n" +
                    "      ,R.[RespondentId]\n" +
                    "      ,R.[QueId]\n" +
                    "      ,R.[Answer]\n" +
                    "      ,R.[ResponseDateTime]\n" +
                    "      ,R.[Status],Q.QueText,Q.QueTextDev,RD.RespondentName,RD.RespondentMobile,Q.QueTpyeId  FROM [Responses] R,Questions Q,[RespondentDetails] RD where R.RespondentId = RD.RespondentId and  R.RespondentId = "+ RespondentId +" and Q.QueSetId = RD.QueSetId and Q.QueId = R.QueId order by R.[RespondentId],R.[QueId]" ,null);
        }
        catch(Exception e){

            e.printStackTrace();
        }
        return c;
    }


    /**
     * Turns a comma list of option numbers into option texts joined by commas. TextMode 0 reads
     * AnsTextDev and any other value reads AnsText; e.g. AnsNo "2,4" with TextMode 1 gives the
     * AnsText of option 2, a comma, then that of option 4, in the order SQLite returns them. No
     * match, a null list or a query error returns an empty string.
     */
    public String  getoptionsanswers(Integer QueSetId, Integer QueId, String AnsNo ,Integer TextMode){
        Cursor c =null;
        String  Answer = "";
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String[] ansArgs = splitList(AnsNo);
            c = db.rawQuery("SELECT AnsText,AnsTextDev  FROM [QueOptions] QO where QO.QueSetId = "+ QueSetId +" and QO.QueId = "+ QueId +" and QO.AnsNo in (" + placeholders(ansArgs.length) + ")",ansArgs);
            if (c.getCount()>0){
                c.moveToFirst();
                Answer = "";
                do{
                    // Answer starts as the empty literal and every later value is a different
                    // String object, so this test holds only before the first option is added,
                    // which keeps a comma from leading the result.
                    if(Answer == "") {
                        if (TextMode==0){
                            Answer =  c.getString(1);
                        }
                        else{
                            Answer =  c.getString(0);
                        }
                    }
                    else{
                        if (TextMode==0){
                            Answer = Answer + "," + c.getString(1);
                        }
                        else{
                            Answer =  Answer + "," +c.getString(0);
                        }
                    }

                }while (c.moveToNext());
            }
            else{
                Answer ="";
            }

        }
        catch(Exception e){

            e.printStackTrace();
        }
        finally {
            if (c != null) {
                c.close();
            }
        }
        return Answer;
    }


    /**
     * Lists all table columns of the set sorted by QueNo, across every table question in it; the
     * cursor is also kept in res and the caller must close it.
     */
    public Cursor getexcelheadertable(Integer QueSetId){
        res =  this.getReadableDatabase().rawQuery(
                "SELECT Q.[QueId],Q.[QueNo],Q.[QueText],Q.[QueTextDev]  FROM TQuestions Q where Q.QueSetId = "+ QueSetId + " order by Q.[QueNo]"
                , null);

        return res;
    }
    /**
     * Returns the live cells of row SrNo of the respondent, each joined to its TQuestions
     * definition in the respondent's set and sorted by QueNo; a cell with no matching definition
     * is left out.
     */
    public Cursor getexcelresponsetable(Integer RespondentId,Integer SrNo){
        res =  this.getReadableDatabase().rawQuery(
                "SELECT R.[ResponseId]\n" +
                        "      ,R.[RespondentId]\n" +
                        "      ,R.[QueId]\n" +
                        "      ,R.[Answer]\n" +
                        "      ,R.[ResponseDateTime]\n" +
                        "      ,R.[Status],Q.QueText,Q.QueTextDev,Q.QueTypeId,R.SrNo,Q.QueNo  FROM [TResponses] R,TQuestions Q,[RespondentDetails] RD where R.RespondentId = RD.RespondentId and Q.QueSetId = RD.QueSetId and R.QueId = Q.QueId and  R.QueNo = Q.QueNo  and   R.RespondentId = "+ RespondentId + " and  R.SrNo = " + SrNo + " and R.Status = 1 order by R.[RespondentId],R.[QueNo],R.[SrNo]"
                , null);

        return res;
    }
    /**
     * Lists distinct live row numbers of the respondent across all table questions. The join to
     * TQuestions has no set condition, so a row counts when any set defines its QueId and QueNo.
     */
    public Cursor getexcelresponsetablesrno(Integer RespondentId){
        res =  this.getReadableDatabase().rawQuery(
                "SELECT distinct R.SrNo  FROM [TResponses] R,TQuestions Q where R.QueId = Q.QueId and  R.QueNo = Q.QueNo  and  R.RespondentId = "+ RespondentId  + " and R.Status = 1"
                , null);

        return res;
    }



    /**
     * Table-question form of getoptionsanswers: the same TextMode choice and comma joining, with
     * QueNo narrowing the options to one column.
     */
    public String  getoptionsanswerstable(Integer QueSetId, Integer QueId, Integer QueNo, String AnsNo ,Integer TextMode){
        Cursor c =null;
        String  Answer = "";
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String[] ansArgs = splitList(AnsNo);
            c = db.rawQuery("SELECT AnsText,AnsTextDev  FROM [TQueOptions] QO where QO.QueSetId = "+ QueSetId +" and QO.QueId = "+ QueId +" and QO.QueNo = "+ QueNo +" and QO.AnsNo in (" + placeholders(ansArgs.length) + ")",ansArgs);
            if (c.getCount()>0){
                c.moveToFirst();
                Answer = "";
                do{
                    if(Answer == "") {
                        if (TextMode==0){
                            Answer =  c.getString(1);
                        }
                        else{
                            Answer =  c.getString(0);
                        }
                    }
                    else{
                        if (TextMode==0){
                            Answer = Answer + "," + c.getString(1);
                        }
                        else{
                            Answer =  Answer + "," +c.getString(0);
                        }
                    }

                }while (c.moveToNext());
            }
            else{
                Answer ="";
            }

        }
        catch(Exception e){

            e.printStackTrace();
        }
        finally {
            if (c != null) {
                c.close();
            }
        }
        return Answer;
    }


    //Geo locations

    public void InsertGeoLocations(Integer studentId,Integer respondentId,Integer LocId,double Latitude,double Longitude,String LocAddress){

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String currentDateTimeString = sdf.format(new Date());
        // GeoLocId = studentId*100000 + respondentId*100 + LocId, e.g. student 7, respondent 312
        // and location 2 give 700000 + 31200 + 2 = 731202. Keys stay distinct while respondentId
        // is below 1000 and LocId below 100, and for large studentId values the int arithmetic
        // wraps past Integer.MAX_VALUE.
        Integer id = (studentId * 100000) + (respondentId*100) + LocId;
        contentValues.put("GeoLocId", id);

        contentValues.put("StudentId",studentId);
        contentValues.put("RespondentId",respondentId);
        contentValues.put("LocId",LocId);
        contentValues.put("Latitude",Latitude);

        contentValues.put("Longitude", Longitude);
        contentValues.put("LocAddress",LocAddress);
        contentValues.put("CDate",currentDateTimeString);
        contentValues.put("MDate",currentDateTimeString);
        contentValues.put("CIPAddress","");
        contentValues.put("MIPAddress","");
        contentValues.put("Status", 1);

        try
        {
            db.insert("GeoLocations",null ,contentValues);
        }
        catch(Exception e)
        {
            e.getMessage();

        }

    }

    /**
     * Returns every stored location of the respondent, for any student or LocId, as an open
     * cursor.
     */
    public Cursor getRespondentGeoLocations(Integer RespondentId){
        Cursor c =null;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            c = db.rawQuery("select StudentId,RespondentId,LocId,Latitude,Longitude,LocAddress from GeoLocations where RespondentId = "+ RespondentId,null);
        }
        catch(Exception e){

            e.printStackTrace();
        }
        return c;
    }

    // Server

    public void ServerInsertRespondent(Integer RespondentId,String RespondentName,String RespondentMobile,Integer QueSetId,
                                       String RegDateTime,String ResSelfie, Integer Status){

        // Stores a respondent exactly as received, with its own RegDateTime, ResSelfie and Status,
        // unlike InsertRespondent, which stamps the time and sets Status 1. An id already present
        // makes insert fail and the local row stays.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("RespondentId", RespondentId);
        contentValues.put("RespondentName",RespondentName);
        contentValues.put("RespondentMobile",RespondentMobile);
        contentValues.put("RegDateTime",RegDateTime);
        contentValues.put("ResSelfie",ResSelfie);
        contentValues.put("Status", Status);
        contentValues.put("QueSetId", QueSetId);
        try
        {
            db.insert("RespondentDetails",null ,contentValues);
        }
        catch(Exception e)
        {
        }

    }

    public void ServerInsertResponses(long ResponseId,Integer RespondentId,Integer QueId,
                                      String Answer,String ResponseDateTime,Integer Status){

        // Stores an answer with the ResponseId given instead of deriving one, so incoming rows
        // keep their key; an existing ResponseId leaves the local row unchanged.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("ResponseId", ResponseId);
        contentValues.put("RespondentId",RespondentId);
        contentValues.put("QueId",QueId);
        contentValues.put("Answer",Answer);

        contentValues.put("ResponseDateTime",ResponseDateTime);
        contentValues.put("Status", Status);
        try
        {
            db.insert("Responses",null ,contentValues);
        }
        catch(Exception e)
        {
        }

    }

    public void ServerInsertTResponses(long ResponseId,Integer RespondentId,Integer QueId,Integer SrNo,Integer QueNo,
                                       String Answer,String ResponseDateTime,Integer Status){

        // Same as ServerInsertResponses for table cells; an existing ResponseId keeps the local
        // cell, Status included.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("ResponseId", ResponseId);
        contentValues.put("RespondentId",RespondentId);
        contentValues.put("QueId",QueId);
        contentValues.put("SrNo",SrNo);

        contentValues.put("QueNo",QueNo);
        contentValues.put("Answer",Answer);

        contentValues.put("ResponseDateTime",ResponseDateTime);
        contentValues.put("Status", Status);

        try
        {
            db.insert("TResponses",null ,contentValues);
        }
        catch(Exception e)
        {
        }
    }

    public void ServerInsertGeoLocations(Integer studentId,Integer respondentId,
                                         Integer LocId,double Latitude,double Longitude,String LocAddress,
                                         String CDate,String MDate,String CIPAddress,
                                         String MIPAddress,Integer Status){

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // Recomputes GeoLocId with the formula of InsertGeoLocations, so a location received here
        // and the same one stored locally share a key and the later insert fails instead of adding
        // a copy.
        Integer id = (studentId * 100000) + (respondentId*100) + LocId;
        contentValues.put("GeoLocId", id);

        contentValues.put("StudentId",studentId);
        contentValues.put("RespondentId",respondentId);
        contentValues.put("LocId",LocId);
        contentValues.put("Latitude",Latitude);

        contentValues.put("Longitude", Longitude);
        contentValues.put("LocAddress",LocAddress);
        contentValues.put("CDate",CDate);
        contentValues.put("MDate",MDate);
        contentValues.put("CIPAddress",CIPAddress);
        contentValues.put("MIPAddress",MIPAddress);
        contentValues.put("Status", Status);

        try
        {
            db.insert("GeoLocations",null ,contentValues);
        }
        catch(Exception e)
        {
            e.getMessage();

        }

    }
    /**
     * Counts the student's locations stored with LocId 2, the same subset getStudentGeoLocations
     * returns.
     */
    public Integer chkkmldatacount(Integer Studentid){
        Cursor c =null;
        int cnt = 0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            c = db.rawQuery("SELECT count(*)as cnt FROM [GeoLocations]G where [StudentId] = "
                    + Studentid + " and LocId = 2",null);
            if (c.getCount()>0){
                c.moveToFirst();
                cnt = c.getInt(0);
            }
        }
        catch(Exception e){

            e.printStackTrace();
        }
        finally {
            if (c != null) {
                c.close();
            }
        }
        return cnt;
    }

    /**
     * Returns the ids from TempRespondentIds that fall in the set by the id/100 rule; pairs stored
     * twice come back twice.
     */
    public Cursor AllRespondentId(Integer QueSetId){
        Cursor c =null;

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            c = db.rawQuery("select RespondentId from TempRespondentIds where round((RespondentId/100)-0.5) = "+ QueSetId.toString(),null);
        }
        catch(Exception e){

            e.printStackTrace();
        }
        return c;
    }

    public void TempRespondentIds(Integer studentId,Integer respondentId){

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put("StudentId",studentId);
        contentValues.put("RespondentId",respondentId);

        try
        {
            db.insert("TempRespondentIds",null ,contentValues);
        }
        catch(Exception e)
        {
        }
    }

    /**
     * Returns 1 when the respondent exists and 0 otherwise, since RespondentId is the primary key.
     */
    public Integer ChkRespondent(Integer RespondentId){

        Cursor c =null;
        Integer cnt =0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            c = db.rawQuery("select count(*)as cnt from RespondentDetails RD where RespondentId = "+ RespondentId,null);
            if (c.getCount()>0){
                c.moveToFirst();
                cnt = c.getInt(0);
            }
        }
        catch(Exception e){

            e.printStackTrace();
        }
        finally {
            if (c != null) {
                c.close();
            }
        }
        return cnt ;
    }

    /**
     * Builds a URLs entry per row with Status 1 in the order SQLite returns them; the list is
     * empty, never null, when there are no rows or the query fails.
     */
    public ArrayList<URLs> getServerUrls(){
        Cursor c =null;
        ArrayList<URLs> URLlst = new ArrayList<URLs>();

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            c = db.rawQuery("select URLId,URLName,Status from ServerURLs where Status = 1", null);
            if (c.getCount()>0){
                c.moveToFirst();
                do {


                    URLlst.add(
                            new URLs(c.getInt(0),
                                    c.getString(1),
                                    c.getInt(2)));
                }
                while (c.moveToNext());
            }
        }
        catch (Exception e){

            e.printStackTrace();
        }

        finally {
            if (c != null) {
                c.close();
            }
        }
        return URLlst;
    }

    /**
     * Adds a server row; ServerURLs has no key, so an existing URLId is not rejected and both rows
     * are kept.
     */
    public void InsertURL(Integer URLId,String URLName,Integer Status){

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("URLId",URLId);
        contentValues.put("URLName",URLName);
        contentValues.put("Status",Status);

        try
        {
            db.insert("ServerURLs",null ,contentValues);
        }
        catch(Exception e)
        {
        }

    }

    /**
     * Largest URLId among rows with Status 1 only, or 0 when there are none.
     */
    public Integer maxURLId(){
        Cursor c =null;
        int URLId = 0;

        try {
            SQLiteDatabase db = this.getReadableDatabase();
            c = db.rawQuery("select max(URLId) from ServerURLs where Status = 1", null);
            if (c.getCount()>0){
                c.moveToFirst();
                URLId = c.getInt(0);
            }
        }
        catch (Exception e){

            e.printStackTrace();
        }

        finally {
            if (c != null) {
                c.close();
            }
        }
        return URLId;
    }

    /**
     * Same total as QuesCount over all sets, returned through an int.
     */
    public Integer ChkQuestionnaire(){
        Cursor c =null;
        int cnt = 0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            c = db.rawQuery("select count(*)as cnt from Questions",null);
            if (c.getCount()>0){
                c.moveToFirst();
                cnt = c.getInt(0);
            }
        }
        catch(Exception e){

            e.printStackTrace();
        }
        finally {
            if (c != null) {
                c.close();
            }
        }
        return cnt;
    }

    public void UpdateTeacherCode(Integer StudentId, String TeacherOTP){

        SQLiteDatabase db = this.getWritableDatabase();

        // Only TeacherOTP changes, and the code is bound as a parameter.
        String query = "Update STUDENTS Set TeacherOTP = ? where StudentId = "+ StudentId ;
        try {
            db.execSQL(query, new Object[]{TeacherOTP});
        }
        catch(Exception e)
        {
            e.getMessage();
        }

    }

    /**
     * Returns 1 if the student row exists and 0 otherwise, as StudentId is the primary key.
     */
    public Integer CheckStudRegistered(Integer StudentId ){

        Cursor c =null;
        Integer cnt =0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            c = db.rawQuery("select count(*)as cnt from STUDENTS  where StudentId = "+ StudentId  ,null);
            if (c.getCount()>0){
                c.moveToFirst();
                cnt = c.getInt(0);
            }
        }
        catch(Exception e){

            e.printStackTrace();
        }
        finally {
            if (c != null) {
                c.close();
            }
        }
        return cnt;

    }
    public void InsertDyQuestions(Integer StudentId,Integer QueSetId,Integer QueId,Integer QueNo,String QueText,String QueTextDev,Integer QueTypeId
            ,String HintText,String HintTextDev,Integer NextQueId, Integer Status,String MinVal,String MaxVal  ){

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // Same key formula as InsertQuestions, QueSetId*1000 + QueId, stored with StudentId; the
        // same question can be stored once per student, and a repeat for the same student fails
        // and keeps the earlier row.
        Integer id = (QueSetId*1000) + QueId;
        contentValues.put("StudentId",StudentId);
        contentValues.put("Id",id);
        contentValues.put("QueSetId",QueSetId);
        contentValues.put("QueId",QueId);
        contentValues.put("QueNo",QueNo);
        contentValues.put("QueText",QueText);
        contentValues.put("QueTextDev",QueTextDev);
        contentValues.put("QueTpyeId",QueTypeId);
        contentValues.put("HintText", HintText);
        contentValues.put("HintTextDev", HintTextDev);
        contentValues.put("NextQueId", NextQueId);
        contentValues.put("Status",Status);
        contentValues.put("MinVal",MinVal);
        contentValues.put("MaxVal",MaxVal);
        try
        {
            db.insert("DyQuestions",null ,contentValues);
        }
        catch(Exception e)
        {
        }

    }

    public void InsertDyQueOptions(Integer StudentId,Integer QueSetId,Integer QueId,Integer AnsNo,String AnsText,String AnsTextDev,Integer Status ){

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // Id follows InsertQueOptions, QueSetId*100000 + QueId*100 + AnsNo; with StudentId and
        // AnsNo it forms the composite key.
        Integer id = (QueSetId*100000) + (QueId*100) + AnsNo;
        contentValues.put("StudentId",StudentId);
        contentValues.put("Id",id);
        contentValues.put("QueSetId",QueSetId);
        contentValues.put("QueId",QueId);
        contentValues.put("AnsNo", AnsNo);
        contentValues.put("AnsText",AnsText);
        contentValues.put("AnsTextDev",AnsTextDev);
        contentValues.put("Status", Status);
        try
        {
            db.insert("DyQueOptions",null ,contentValues);
        }
        catch(Exception e)
        {
        }

    }

    /**
     * Updates the question text in one student's copy; other students' rows with the same ids keep
     * their text.
     */
    public void UpdateDyQuestionEng(Integer QueSetId,Integer QueId,String QueText  ,Integer StudentId){

        SQLiteDatabase db = this.getWritableDatabase();
        String query = "Update DyQuestions Set QueText = ? where QueSetId = "+ QueSetId + " and QueId = " + QueId + " and StudentId = "+ StudentId ;
        try {
            db.execSQL(query, new Object[]{QueText});
        }
        catch(Exception e)
        {
            e.getMessage();
        }
    }
    /**
     * Same as UpdateDyQuestionEng, writing QueTextDev.
     */
    public void UpdateDyQuestionDev(Integer QueSetId,Integer QueId,String QueTextDev ,Integer StudentId){

        SQLiteDatabase db = this.getWritableDatabase();
        String query = "Update DyQuestions Set QueTextDev = ? where QueSetId = "+ QueSetId + " and QueId = " + QueId + " and StudentId = "+ StudentId ;
        try {
            db.execSQL(query, new Object[]{QueTextDev});
        }
        catch(Exception e)
        {
            e.getMessage();
        }
    }

    /**
     * Returns all of one student's stored questions as an open cursor, with columns in the order
     * of the select list starting with Id.
     */
    public Cursor Getdynamicque(Integer StudentId){
        Cursor c =null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();
            c = db.rawQuery("select Id,QueSetId,QueId,QueNo,QueText,QueTextDev,QueTpyeId,HintText,HintTextDev,NextQueId,Status,MinVal,MaxVal from DyQuestions where StudentId = "+ StudentId,null);
        }
        catch(Exception e){

            e.printStackTrace();
        }
        return c;
    }

    /**
     * Returns the student's stored options, StudentId first, as an open cursor for the caller to
     * close.
     */
    public Cursor Getdynamicqueoptions(Integer StudentId){
        Cursor c =null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();
            c = db.rawQuery("select StudentId,Id,QueSetId,QueId,AnsNo,AnsText,AnsTextDev,Status from DyQueOptions where StudentId = "+ StudentId,null);
        }
        catch(Exception e){

            e.printStackTrace();
        }
        return c;
    }

    public void InsertNotifications(String NotificationTitle,String NotificationMsg, Integer Status){

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // The id is the current maximum plus one, e.g. 1 for an empty table and 6 after id 5;
        // maxNotificationId reads it through the same helper connection.
        contentValues.put("NotificationId", maxNotificationId() +1);
        contentValues.put("Notificationtitle",NotificationTitle);
        contentValues.put("NotificationMsg",NotificationMsg);
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String currentDateTimeString = sdf.format(new Date());
        contentValues.put("DateTime",currentDateTimeString);
        contentValues.put("Status", Status);

        try
        {
            db.insert("Notifications",null ,contentValues);
        }
        catch (SQLiteException e){
            e.printStackTrace();

        }
        catch(Exception e)
        {
            e.toString();
        }

    }

    /**
     * Returns every notification as an open cursor, sorted descending by the DateTime text
     * compared as a string.
     */
    public Cursor getnotifications(){
        Cursor c =null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            c = db.rawQuery("select NotificationId,Notificationtitle,NotificationMsg,DateTime,Status from Notifications order by DateTime desc",null);
        }
        catch (SQLiteException e){
            e.printStackTrace();
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return c;
    }

    /**
     * Returns an open cursor over the notification rows with that id; the caller closes it.
     */
    public Cursor getsinglenotifications(Integer NotificationId){
        Cursor c =null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            c = db.rawQuery("select NotificationId,Notificationtitle,NotificationMsg,DateTime,Status from Notifications where NotificationId = " + NotificationId,null);
        }
        catch(SQLiteException e){
            e.printStackTrace();
        }
        catch(Exception e){

            e.printStackTrace();
        }
        return c;
    }

    /**
     * max() over an empty table gives NULL, which Android's cursor reads as 0, so the first
     * notification receives id 1.
     */
    public Integer maxNotificationId(){
        Cursor c =null;
        int NotificationId = 0;

        try {
            SQLiteDatabase db = this.getReadableDatabase();
            c = db.rawQuery("select max(NotificationId) from Notifications", null);
            if (c.getCount()>0){
                c.moveToFirst();
                NotificationId = c.getInt(0);
            }
        }
        catch (SQLiteException e){

            e.printStackTrace();
        }
        catch (Exception e){

            e.printStackTrace();
        }
        finally {
            if (c != null) {
                c.close();
            }

        }
        return NotificationId;
    }

    public Cursor GetfinishedRespondentIds(Integer QueSetId){
        Cursor c =null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // Because of limit 1 the cursor holds at most one Status 2 respondent of the set.
            c = db.rawQuery("select RD.RespondentId from RespondentDetails RD where RD.Status = 2 and round((RD.RespondentId/100)-0.5) = "+ QueSetId.toString() + " limit 1",null);
        }
        catch(Exception e){

            e.printStackTrace();
        }


        return c;
    }

    public Cursor GetAllSubmitedRespondentIds(Integer QueSetId){
        Cursor c =null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // Returns the ids of the set's respondents with Status 2 or 3, by the id/100 rule.
            c = db.rawQuery("select RD.RespondentId from RespondentDetails RD where RD.Status in(3,2) and round((RD.RespondentId/100)-0.5) = "+ QueSetId.toString(),null);
        }
        catch(Exception e){

            e.printStackTrace();
        }


        return c;
    }
    public Cursor getStudentGeoLocations(Integer StudentId){
        Cursor c =null;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // Returns the student's LocId 2 locations with two looked-up names: the student's Name
            // from STUDENTS and the RespondentName of the matching respondent, which is NULL when
            // no such respondent row exists.
            c = db.rawQuery("SELECT [StudentId],[RespondentId],[Latitude],[Longitude],[LocAddress],(select S.Name from STUDENTS S where S.StudentId = "+ StudentId +")as StudentName,\n" +
                    " (select RD.RespondentName from RespondentDetails RD where  G.RespondentId = RD.RespondentId)as RespondentName\n" +
                    " FROM [GeoLocations]G where [StudentId] = "+ StudentId + " and LocId = 2",null);
        }
        catch(Exception e){

            e.printStackTrace();
        }
        return c;
    }

    /**
     * Returns MailId, or an empty string when there is no row or the query fails.
     */
    public String GetStudentEmailId(Integer StudentId){
        Cursor c =null;
        String MailId = "";

        try {
            SQLiteDatabase db = this.getReadableDatabase();
            c = db.rawQuery("select MailId from STUDENTS S where S.StudentId = "+ StudentId,null);
            if (c.getCount()>0){
                c.moveToFirst();
                MailId =c.getString(0);
            }
        }
        catch(Exception e){

            e.printStackTrace();
        }
        finally {
            if (c != null) {
                c.close();
            }
        }
        return MailId;
    }

    /**
     * Lists the QueIds of non-type-5 questions, from every set, that have no answer from the
     * respondent. If any of the respondent's Responses rows has a NULL QueId, NOT IN yields no
     * rows at all under SQL's NULL rules.
     */
    public Cursor ChkincpmpleteQueNos(Integer RespondentId){
        Cursor c =null;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            c = db.rawQuery("SELECT QueId FROM [Questions] where QueTpyeId !=5 and QueId not in (SELECT QueId FROM Responses where RespondentId = "+ RespondentId + ")",null);
        }
        catch(Exception e){

            e.printStackTrace();
        }
        return c;
    }

    public void InsQueSet(SQLiteDatabase db){
    }

    /**
     * Splits on commas and trims each part: "1, 3 ,5" gives 1, 3 and 5. String.split drops
     * trailing empty parts, so "1,3," gives two values and "," gives none; a null list throws a
     * NullPointerException, which each caller's try block catches.
     */
    private static String[] splitList(String list){
        String[] parts = list.split(",");
        for (int i = 0; i < parts.length; i++) {
            parts[i] = parts[i].trim();
        }
        return parts;
    }

    /**
     * Builds count question marks separated by commas, e.g. 3 gives ?,?,?. A count of 0 gives an
     * empty string and so in (), which SQLite accepts as an empty list that matches nothing.
     */
    private static String placeholders(int count){
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append("?");
        }
        return sb.toString();
    }
}
