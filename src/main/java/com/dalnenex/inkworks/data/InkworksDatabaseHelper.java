/*
 * Defines and migrates the app's local SQLite database. String constants name each table and
 * column, and onCreate runs the create statements built from them on a fresh install. When the
 * stored schema version is older than DATABASE_VERSION, onUpgrade first reruns onCreate so any
 * missing table appears. It then applies each step whose threshold is above the old version:
 * adding columns, rewriting stored rows through the data source classes, and re-converting user
 * names with Encryption.convertData. The data source classes supply the column lists and the row
 * mapping, and mContext is kept to read the key string resource those conversions use.
 */
package com.dalnenex.inkworks.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dalnenex.inkworks.connect.SecurityModule.Encryption;
import com.dalnenex.inkworks.data.table.DynamicField;
import com.dalnenex.inkworks.data.table.PrepopField;
import com.dalnenex.inkworks.data.table.PrepopForm;
import com.dalnenex.inkworks.data.table.SavedSettings;
import com.dalnenex.inkworks.data.table.Transaction;
import com.dalnenex.inkworks.data.table.UserApplicationRelationship;

import java.util.List;

public class InkworksDatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Primary key column shared by every table; the upgrade code also writes "_id" literally in
	 * its where clauses, so renaming this constant alone would not change those.
	 */
	public static final String COLUMN_ID = "_id";

	private static final String DATABASE_NAME = "inkworks.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs with the
	 * stored version as oldVersion, so each schema change needs an "oldVersion < N" step there as
	 * well as a change to the matching create statement.
	 */
	private static final int DATABASE_VERSION = 20;

	protected static final String SAVED_SETTINGS_TABLE = "SavedSettings";
	protected static final String SETTINGS_NAME = "SettingName";
	protected static final String SETTINGS_VALUE = "SettingsValue";

	protected static final String EFORM_LIST_ITEMS_TABLE = "EFormList";
	protected static final String EFORM_ID = "EFormId";
	protected static final String EFORM_USER = "EFormUser";
	protected static final String EFORM_NAME = "EFormName";
	protected static final String EFORM_AMENDED = "EFormAmended";
	protected static final String EFORM_STATUS = "EFormStatus";
	protected static final String EFORM_RESEND_LOCK = "EFormResendLock";
	protected static final String EFORM_LOCK_AFTER_SENT = "EFormLockAfterSent";
	protected static final String EFORM_FKEY = "EFormList_id";

	/**
	 * The square brackets quote the name because Transaction is an SQL keyword in SQLite; the raw
	 * update in the version-14 step spells out the same bracketed form.
	 */
	protected static final String TRANSACTION_TABLE = "[Transaction]";
	protected static final String TRANS_FORM_ID = "FormId";
	protected static final String TRANS_SENT = "Sent";
	protected static final String TRANS_USERNAME = "UserName";
	protected static final String TRANS_SAVED_DATE_TIME = "SavedDateTime";
	protected static final String TRANS_FORM_NAME = "FormName";
	protected static final String TRANS_PEN_DATA = "PenDataXml";
	protected static final String TRANS_STROKE_DATA = "StrokesXml";
	protected static final String TRANS_SENT_DATE = "SentDate";
	protected static final String TRANS_ADDED_DATE = "AddedDate";
	protected static final String TRANS_STATUS = "Status";
	protected static final String TRANS_HISTORY_ITEM_INDEX = "HistoryItemIndex";
	protected static final String TRANS_PASSWORD = "PasswordHash";
	protected static final String TRANS_PREPOP_ID = "PrepopId";
	protected static final String TRANS_AUTOSAVE_TRANSACTION = "AutoSaveTransaction";

	protected static final String ATTACHED_PHOTO_TABLE = "AttachedPhoto";
	protected static final String PHOTO_IMAGE_TYPE = "ImageType";
	protected static final String PHOTO_TRANSACTION_ID = "TransactionId";
	protected static final String PHOTO_IMAGE_ID = "ImageId";
	protected static final String PHOTO_IMAGE_PATH = "ImagePath";
	protected static final String PHOTO_IMAGE_UUID = "ImageUUID";
	protected static final String PHOTO_STATUS = "Status";
	protected static final String PHOTO_ROTATION = "Rotation";

	protected static final String DYNAMIC_FIELDS_TABLE = "DynamicField";
	protected static final String DYNAMIC_TRANSACTION_ID = "TransactionId";
	protected static final String DYNAMIC_FIELD_ID = "FieldId";
	protected static final String DYNAMIC_SHOWN_VALUE = "ShownValue";
	protected static final String DYNAMIC_NOT_SHOWN_VALUE = "NotShownValue";
	protected static final String DYNAMIC_TICKABLE = "Tickable";
	protected static final String DYNAMIC_TICKED = "Ticked";
	protected static final String DYNAMIC_STROKES_VALUE = "StrokesValue";
	protected static final String DYNAMIC_NUMBER_OF_STROKES = "NumberOfStrokes";

	protected static final String PREPOP_FORMS_TABLE = "PrepopForms";
	protected static final String PREPOP_NAME = "PrepopName";
	protected static final String PREPOP_ID = "PrepopId";
	protected static final String PREPOP_FORM_ID = "PrepopFormId";
	protected static final String PREPOP_VERSION_NUMBER = "PrepopVersionNumber";
	protected static final String PREPOP_USER = "PrepopUser";
	protected static final String PREPOP_STATUS = "PrepopStatus";

	protected static final String PREPOP_FIELDS_TABLE = "PrepopFields";
	protected static final String PREPOP_COLUMN_ID = "PrepopColumnId";
	protected static final String PREPOP_FIELD_NAME = "PrepopFieldName";
	protected static final String PREPOP_FIELD_VALUE = "PrepopFieldValue";

	protected static final String USER_APPLICATION_TABLE = "UserApplicationRelationship";
	protected static final String USER_APPLICATION_USERNAME = "UserApplicationLinkUsername";
	protected static final String USER_APPLICATION_FOLDER = "UserApplicationFolder";
	protected static final String USER_APPLICATION_STATUS = "UserApplicationStatus";

	protected static final String FOLDER_TABLE = "Folder";
	protected static final String FOLDER_NAME = "FolderName";
	protected static final String FOLDER_USERNAME = "FolderUsername";
	protected static final String FOLDER_PARENT = "FolderParent";

	protected static final String PATIENT_TABLE = "UserPatientsTable";
	protected static final String PATIENT_KEY = "patient_key";
	protected static final String PATIENT_FIRST_NAME = "patient_first_name";
	protected static final String PATIENT_LAST_NAME = "patient_last_name";
	protected static final String PATIENT_NHS_NUMBER = "patient_nhs_number";
	protected static final String PATIENT_GENDER = "patient_gender";
	protected static final String PATIENT_DATE_OF_BIRTH = "patient_date_of_birth";
	protected static final String PATIENT_ADDRESS = "patient_address";
	protected static final String PATIENT_SECOND_ADDRESS = "patient_second_address";
	protected static final String PATIENT_THIRD_ADDRESS = "patient_third_address";
	protected static final String PATIENT_CITY = "patient_city";
	protected static final String PATIENT_COUNTY = "patient_county";
	protected static final String PATIENT_POSTCODE = "patient_postcode";
	protected static final String PATIENT_COUNTRY = "patient_country";
	protected static final String PATIENT_GP = "patient_gp";
	protected static final String PATIENT_USER_SEARCHED = "patient_user";

	/**
	 * Every create statement uses "if not exists", so onUpgrade can run them over an existing
	 * database and only tables that are missing get created.
	 */
	private static final String SETTINGS_CREATE = "create table if not exists " + SAVED_SETTINGS_TABLE
			+ "(" + COLUMN_ID + " integer primary key autoincrement, "
			+ SETTINGS_NAME + " text not null, "
			+ SETTINGS_VALUE + " text not null);";

	public static final String EFORMS_CREATE = "create table if not exists " + EFORM_LIST_ITEMS_TABLE
			+ "(" + COLUMN_ID + " integer primary key autoincrement, "
			+ EFORM_ID + " integer not null,"
			+ EFORM_USER + " text not null, "
			+ EFORM_NAME + " text not null, "
			+ EFORM_AMENDED + " text not null, "
			+ EFORM_STATUS + " text not null,"
			+ EFORM_RESEND_LOCK + " integer,"
			+ EFORM_LOCK_AFTER_SENT + " integer);";

	/**
	 * The PrepopName column is written as a literal here and in the version-9 step of onUpgrade,
	 * not through a constant.
	 */
	public static final String TRANS_CREATE = "create table if not exists " + TRANSACTION_TABLE
			+ "(" + COLUMN_ID + " integer primary key autoincrement, "
			+ TRANS_FORM_ID + " integer, "
			+ TRANS_SENT + " boolean, "
			+ TRANS_USERNAME + " text not null, "
			+ TRANS_SAVED_DATE_TIME + " datetime, "
			+ TRANS_FORM_NAME + " text not null, "
			+ TRANS_PEN_DATA + " text not null, "
			+ TRANS_STROKE_DATA + " text not null, "
			+ TRANS_SENT_DATE + " datetime, "
			+ TRANS_ADDED_DATE + " datetime, "
			+ TRANS_STATUS + " text not null, "
			+ TRANS_HISTORY_ITEM_INDEX + " integer not null, "
			+ TRANS_PASSWORD + " text, "
			+ TRANS_PREPOP_ID + " integer, "
			+ "PrepopName text, "
			+ TRANS_AUTOSAVE_TRANSACTION + " integer);";

	public static final String PHOTO_CREATE = "create table if not exists " + ATTACHED_PHOTO_TABLE
			+ "(" + COLUMN_ID + " integer primary key autoincrement, "
			+ PHOTO_IMAGE_TYPE + " text not null, "
			+ PHOTO_TRANSACTION_ID + " integer, "
			+ PHOTO_IMAGE_ID + " integer, "
			+ PHOTO_IMAGE_PATH + " text not null, "
			+ PHOTO_IMAGE_UUID + " text not null, "
			+ PHOTO_STATUS + " text not null, "
			+ PHOTO_ROTATION + " integer);";

	public static final String DYNAMIC_CREATE = "create table if not exists " + DYNAMIC_FIELDS_TABLE
			+ "(" + COLUMN_ID + " integer primary key autoincrement, "
			+ DYNAMIC_TRANSACTION_ID + " integer not null, "
			+ DYNAMIC_FIELD_ID + " text not null, "
			+ DYNAMIC_SHOWN_VALUE + " text not null, "
			+ DYNAMIC_NOT_SHOWN_VALUE + " text not null, "
			+ DYNAMIC_TICKABLE + " integer not null, "
			+ DYNAMIC_TICKED + " integer not null, "
			+ DYNAMIC_STROKES_VALUE + " text, "
			+ DYNAMIC_NUMBER_OF_STROKES + " integer);";

	public static final String PREPOP_FORMS_CREATE = "create table if not exists " + PREPOP_FORMS_TABLE
			+ "(" + COLUMN_ID + " integer primary key autoincrement, "
			+ PREPOP_NAME + " text not null, "
			+ PREPOP_ID + " integer not null, "
			+ PREPOP_FORM_ID + " integer not null, "
			+ PREPOP_VERSION_NUMBER + " integer not null, "
			+ PREPOP_USER + " text not null, "
			+ PREPOP_STATUS + " text not null);";

	public static final String PREPOP_FIELDS_CREATE = "create table if not exists " + PREPOP_FIELDS_TABLE
			+ "(" + COLUMN_ID + " integer primary key autoincrement, "
			+ PREPOP_COLUMN_ID + " integer not null, "
			+ PREPOP_FIELD_NAME + " text not null, "
			+ PREPOP_FIELD_VALUE + " text not null);";

	public static final String USER_APPLICATION_CREATE = "create table if not exists " + USER_APPLICATION_TABLE
			+ "(" + COLUMN_ID + " integer primary key autoincrement, "
			+ EFORM_FKEY + " integer not null, "
			+ USER_APPLICATION_USERNAME + " text not null, "
			+ USER_APPLICATION_FOLDER + " text not null, "
			+ USER_APPLICATION_STATUS + " text not null);";

    public static final String FOLDER_CREATE = "create table if not exists " + FOLDER_TABLE
            + "(" + COLUMN_ID + " integer primary key autoincrement, "
            + FOLDER_NAME + " text not null, "
			+ FOLDER_USERNAME + " text not null, "
			+ FOLDER_PARENT + " integer not null);";

	/**
	 * Fresh installs get this table from onCreate; existing installs get it from the same
	 * statement, run at the top of onUpgrade and again in its version-20 step.
	 */
	public static final String USER_PATIENTS_CREATE = "create table if not exists " + PATIENT_TABLE
			+ "(" + COLUMN_ID + " integer primary key autoincrement, "
			+ PATIENT_KEY + " integer not null, "
			+ PATIENT_FIRST_NAME + " text not null, "
			+ PATIENT_LAST_NAME + " text not null, "
			+ PATIENT_NHS_NUMBER + " text not null,"
			+ PATIENT_GENDER + " text not null,"
			+ PATIENT_DATE_OF_BIRTH + " text not null,"
			+ PATIENT_ADDRESS + " text,"
			+ PATIENT_SECOND_ADDRESS + " text,"
			+ PATIENT_THIRD_ADDRESS + " text,"
			+ PATIENT_CITY + " text,"
			+ PATIENT_COUNTY + " text,"
			+ PATIENT_POSTCODE + " text,"
			+ PATIENT_COUNTRY + " text,"
			+ PATIENT_GP + " text,"
			+ PATIENT_USER_SEARCHED + " text not null);";
	/**
	 * Only read in onUpgrade, to fetch the key string resource passed to Encryption.convertData.
	 */
	private Context mContext;

	public InkworksDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}
	
	/**
	 * Joins the ids with commas and no spaces; for example [3, 7] builds "3,7," and the trailing
	 * comma is then cut, giving "3,7". A null element is appended as the text null.
	 */
	public String convertListToCommaSeparatedString(List<Long> values) {
		StringBuilder builder = new StringBuilder();
		
		for(Long i : values) {
			builder.append(i).append(",");
		}
		String builderString = builder.toString();
		// An empty list gives an empty builder; without this return, substring would be called
		// with an end index of -1 and throw.
		if (builderString.isEmpty()) {
			return builderString;
		}
		// Drops the single trailing comma left by the loop.
		builderString = builderString.substring(0, builderString.length() -1);
		return builderString;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The statements run in turn and each skips a table that already exists, which is what
		// lets onUpgrade call this method first to add the tables introduced since the old
		// version.
		Log.d(InkworksDatabaseHelper.class.getName(), "onCreate()");

		db.execSQL(SETTINGS_CREATE);
		db.execSQL(EFORMS_CREATE);
		db.execSQL(TRANS_CREATE);
		db.execSQL(PHOTO_CREATE);
		db.execSQL(DYNAMIC_CREATE);
		db.execSQL(PREPOP_FORMS_CREATE);
		db.execSQL(PREPOP_FIELDS_CREATE);
		db.execSQL(USER_APPLICATION_CREATE);
        db.execSQL(FOLDER_CREATE);
		db.execSQL(USER_PATIENTS_CREATE);
	}
	
	/**
	 * Walks six tables row by row. Each row whose checked value does not start with the "{ENC}"
	 * prefix is rewritten with the ContentValues its data source builds from the mapped object,
	 * matched by _id. Rows already carrying the prefix are skipped, so a second run leaves them as
	 * they are. Each table has its own try block: an exception is logged, the rest of that table
	 * is skipped, the cursor is closed in finally, and the following tables are still processed.
	 */
	private void updateDbToEncrypted(SQLiteDatabase db) {
		Cursor cursor = null;
		
		try{
			// Only the user name decides whether a row is passed through getContentValues and
			// update.
			cursor = db.query(USER_APPLICATION_TABLE, UserApplicationDataSource.getAllColumns(), null, null, null, null, null);
			
			// An empty table makes moveToFirst return false, so the loop never runs.
			if (cursor.moveToFirst()) {
			    // Created with null, and only its cursor-to-object and ContentValues methods are
			    // called; every write goes through the db handed to onUpgrade.
			    UserApplicationDataSource dataSource = new UserApplicationDataSource(null);
				do {
					UserApplicationRelationship userApp = dataSource.cursorToUserApplicationRelationship(cursor);
					String username = userApp.getUsername();
					// A null user name would throw here; the catch below logs it and the remaining
					// rows of this table are left unchanged.
					if(!username.startsWith("{ENC}")) {
						ContentValues values = dataSource.getContentValues(userApp);
						// The id is concatenated into the where clause, so each update touches
						// only the row just read.
						db.update(USER_APPLICATION_TABLE, values, "_id" + " = " + userApp.getColumnIndex(), null);
					}
				}while (cursor.moveToNext());
			}	
		} catch(Exception e) {
			Log.e(InkworksDatabaseHelper.class.getName(), "onUpgrade - Exception encrypting userApplicationTable: " + e.toString(), e);
		} finally {
			if(cursor != null) { cursor.close(); }
		}
		
		try{
			cursor = db.query(TRANSACTION_TABLE, TransactionDataSource.getAllColumns(), null, null, null, null, null);
			
			if (cursor.moveToFirst()) {
			    TransactionDataSource dataSource = new TransactionDataSource(null);
				do {
					Transaction trans = dataSource.cursorToTransaction(cursor);
					String username = trans.getUsername();
					if(!username.startsWith("{ENC}")) {
						ContentValues values = dataSource.getContentValues(trans);
						db.update(TRANSACTION_TABLE, values, "_id" + " = " + trans.getColumnIndex(), null);
					}
				}while (cursor.moveToNext());
			}
		} catch(Exception e) {
			Log.e(InkworksDatabaseHelper.class.getName(), "onUpgrade - Exception encrypting TRANSACTION_TABLE: " + e.toString(), e);
		} finally {
			if(cursor != null) { cursor.close(); }
		}
		
		//SETTINGS_TABLE ENCRYPTION
		try{
			cursor = db.query(SAVED_SETTINGS_TABLE, SettingsDataSource.getAllColumns(), null, null, null, null, null);
			
			if (cursor.moveToFirst()) {
			    SettingsDataSource dataSource = new SettingsDataSource(null);
				do {
					SavedSettings savedSetting = dataSource.cursorToSetting(cursor);
					String settingValue = savedSetting.getSettingValue();
					if(!settingValue.startsWith("{ENC}")) {
						// Settings are checked on their value rather than on a user name, and the
						// ContentValues are built from the setting's name and its current value.
						ContentValues values = dataSource.getContentValues(savedSetting.getSettingName(), settingValue);
						db.update(SAVED_SETTINGS_TABLE, values, "_id" + " = " + savedSetting.getIndex(), null);
					}
				}while (cursor.moveToNext());
			}
		} catch(Exception e) {
			Log.e(InkworksDatabaseHelper.class.getName(), "onUpgrade - Exception encrypting SAVED_SETTINGS_TABLE: " + e.toString(), e);
		} finally {
			if(cursor != null) { cursor.close(); }
		}
		//PREPOP FORM ENCRYPTION
		try{
			cursor = db.query(PREPOP_FORMS_TABLE, PrepopDataSource.getAllFormsColumns(), null, null, null, null, null);
			
			if (cursor.moveToFirst()) {
			    PrepopDataSource dataSource = new PrepopDataSource(null);
				do {
					PrepopForm prepopForm = dataSource.cursorToPrepopForm(cursor);
					String prepopUser = prepopForm.getPrepopUser();
					if(!prepopUser.startsWith("{ENC}")) {
						ContentValues values = dataSource.getContentValuesPrepopForm(prepopForm);
						db.update(PREPOP_FORMS_TABLE, values, "_id" + " = " + prepopForm.getColumnIndex(), null);
					}
				}while (cursor.moveToNext());
			}
		} catch(Exception e) {
			Log.e(InkworksDatabaseHelper.class.getName(), "onUpgrade - Exception encrypting PREPOP_FORMS_TABLE: " + e.toString(), e);
		} finally {
			if(cursor != null) { cursor.close(); }
		}
		//PREPOP FIELDS ENCRYPTION
		try{
			cursor = db.query(PREPOP_FIELDS_TABLE, PrepopDataSource.getAllFieldsColumns(), null, null, null, null, null);
			
			if (cursor.moveToFirst()) {
			    PrepopDataSource dataSource = new PrepopDataSource(null);
				do {
					PrepopField prepopField = dataSource.cursorToPrepopField(cursor);
					String fieldValue = prepopField.getFieldValue();
					
					//Encrypt every field value, not only text fields
					if(!fieldValue.startsWith("{ENC}")) {
						ContentValues values = dataSource.getContentValuesPrepopField(prepopField);
						db.update(PREPOP_FIELDS_TABLE, values, "_id" + " = " + prepopField.getColumnIndex(), null);
					}
				}while (cursor.moveToNext());
			}
		} catch(Exception e) {
			Log.e(InkworksDatabaseHelper.class.getName(), "onUpgrade - Exception encrypting PREPOP_FIELDS_TABLE: " + e.toString(), e);
		} finally {
			if(cursor != null) { cursor.close(); }
		}
		try{
			// Dynamic fields are checked on their shown value only.
			cursor = db.query(DYNAMIC_FIELDS_TABLE, DynamicFieldDataSource.getAllColumns(), null, null, null, null, null);
			if (cursor.moveToFirst()) {
			    DynamicFieldDataSource dataSource = new DynamicFieldDataSource(null);
				do {
					DynamicField dynamic = dataSource.cursorToDynamicField(cursor);
					String dynamicValue = dynamic.getShownValue();
					if(!dynamicValue.startsWith("{ENC}")) {
						ContentValues values = dataSource.getContentValues(dynamic);
						db.update(DYNAMIC_FIELDS_TABLE, values, "_id" + " = " + dynamic.getColumnIndex(), null);
					}
				}while (cursor.moveToNext());
			}	
		} catch(Exception e) {
			Log.e(InkworksDatabaseHelper.class.getName(), "onUpgrade - Exception encrypting userApplicationTable: " + e.toString(), e);
		} finally {
			if(cursor != null) { cursor.close(); }
		}
	}

	/**
	 * Steps run in the order written, each guarded by the old version, so an install several
	 * versions behind passes through every later step. For example, oldVersion 11 runs the steps
	 * for 12 through 20, and the version-13 columns are added before the version-12 pass because
	 * that is the written order. onCreate runs first so that tables introduced after oldVersion
	 * exist before any step touches them.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
		Log.d(InkworksDatabaseHelper.class.getName(), "onUpgrade - oldVersion: " + oldVersion);
		
	    if (oldVersion < 3) {			
			db.execSQL("alter table " + TRANSACTION_TABLE + " add column " + TRANS_PASSWORD
					+ " text;");
	    } 

	    if (oldVersion < 6) {
			db.execSQL("alter table " + TRANSACTION_TABLE + " add column " + TRANS_PREPOP_ID
					+ " integer;");
	    }
	    
	    if (oldVersion < 7 && !hasColumn(db, PREPOP_FORMS_TABLE, PREPOP_USER)) {
	    	// ALTER TABLE ADD COLUMN with NOT NULL needs a default in SQLite, so existing rows get
	    	// an empty user. The column is skipped when the create statement above already has it.
	    	db.execSQL("alter table " + PREPOP_FORMS_TABLE + " add column " + PREPOP_USER
	    					+ " text not null default '';");
	    }
	    
	    // Guarded like the version-7 step; existing prepop rows get the status PrepopVisible.
	    if (oldVersion < 8 && !hasColumn(db, PREPOP_FORMS_TABLE, PREPOP_STATUS)) {
	    	db.execSQL("alter table " + PREPOP_FORMS_TABLE + " add column " + PREPOP_STATUS
					+ " text not null " + "DEFAULT 'PrepopVisible';");
	    }
	    
	    if (oldVersion < 9) { // added PrepopName column to Transaction Table
			db.execSQL("alter table " + TRANSACTION_TABLE + " add column PrepopName"
					+ " text;");
	    }
	    
	    // Existing eForm rows get the status 'rendered'.
	    if (oldVersion < 10) { // added EFormStatus column to EFormList Table
			db.execSQL("alter table " + EFORM_LIST_ITEMS_TABLE + " add column " + EFORM_STATUS
					+ " text not null " + "DEFAULT 'rendered';");
	    }
	    
	    if (oldVersion < 13) {
	    	db.execSQL("alter table " + TRANSACTION_TABLE + " add column " + TRANS_AUTOSAVE_TRANSACTION
					+ " integer;");
	    	
	    	db.execSQL("alter table " + ATTACHED_PHOTO_TABLE + " add column " + PHOTO_ROTATION
					+ " integer;");		    	
	    }		
	    
	    // Runs after the version-13 step, so the Transaction table already has its
	    // AutoSaveTransaction column when this pass queries it.
	    if (oldVersion < 12) {
	    	updateDbToEncrypted(db);
	    }
	    
	    // Re-encrypt stored user names in lower case
	    if (oldVersion < 14) {
			// Nothing here catches an exception from the Transaction pass, so one would leave
			// onUpgrade before the later steps.
			Cursor cursorTrans = null;
			// All user-application links are deleted rather than converted.
			db.delete(USER_APPLICATION_TABLE, null, null);
			
			try{
				cursorTrans = db.query(TRANSACTION_TABLE, TransactionDataSource.getAllColumns(), null, null, null, null, null);
						
				if (cursorTrans.moveToFirst()) {
					do {
						// Column 3 of the cursor, by position in
						// TransactionDataSource.getAllColumns(), is the user name. It goes through
						// convertData with mode 2, is lower-cased, then goes through mode 1 with
						// the same key resource. The result is written to the row whose _id is
						// column 0.
						db.execSQL("update [Transaction] set " + TRANS_USERNAME + " = ?"
								+ " WHERE _id = ?",
								new Object[]{Encryption.convertData(Encryption.convertData(cursorTrans.getString(3), mContext.getString(com.dalnenex.inkworks.R.string.key), 2, true).toLowerCase(), 
														mContext.getString(com.dalnenex.inkworks.R.string.key), 1, true),
										cursorTrans.getLong(0)});
					}while (cursorTrans.moveToNext());
				}
			} finally {
				if(cursorTrans != null) { cursorTrans.close(); }
			}
			
			// Grouping by user and PrepopId keeps one row per pair in the temporary copy, with
			// SQLite taking the other columns from one row of each group. Pairs stored more than
			// once therefore collapse to a single row when the copy replaces the table below.
			db.execSQL("create temporary table tmpPrepopTable as select * from " + PREPOP_FORMS_TABLE + " group by " + PREPOP_USER + ", " + PREPOP_ID);
			Cursor cursorPrepopForm  = null;
			try{
				cursorPrepopForm = db.query("tmpPrepopTable", PrepopDataSource.getAllFormsColumns(), null, null, null, null, null);
				
				if (cursorPrepopForm.moveToFirst()) {
					do {
						// Positions 5 and 2 of the getAllFormsColumns projection are read as the
						// user and the PrepopId.
						String user = cursorPrepopForm.getString(5);
						String userNewEncryption = Encryption.convertData(Encryption.convertData(user, 
								mContext.getString(com.dalnenex.inkworks.R.string.key), 2, true).toLowerCase(), 
								mContext.getString(com.dalnenex.inkworks.R.string.key), 1, true);
						String status = "PrepopVisible";
						
						// The count runs against the original table using the user value from
						// before conversion. If any row for that user and PrepopId is not
						// PrepopVisible, the kept row becomes Parked. For example, rows (u, 4,
						// PrepopVisible) and (u, 4, Parked) leave one row with status Parked.
						String selectQuery = "select count(1) from " + PREPOP_FORMS_TABLE + " where " 
									+ PREPOP_USER + " = ? and "
									+ PREPOP_ID + " = ?"
									+ " and " + PREPOP_STATUS + " != 'PrepopVisible'";
						Cursor cursorStatus = null;
						try {
							cursorStatus = db.rawQuery(selectQuery, new String[]{user, String.valueOf(cursorPrepopForm.getLong(2))});
							if(cursorStatus.moveToFirst() && cursorStatus.getInt(0) > 0) {
								status = "Parked";
							}
						} finally {
							if(cursorStatus != null) { cursorStatus.close(); }
						}
						
						// Only the temporary copy changes here; the real table is rebuilt from it
						// after the loop.
						db.execSQL("update tmpPrepopTable set " + PREPOP_USER + " = ?, "
								+ PREPOP_STATUS + " = ?"
								+ " WHERE _id = ?",
								new Object[]{userNewEncryption, status, cursorPrepopForm.getLong(0)});
					}while (cursorPrepopForm.moveToNext());
				}
			} finally {
				if(cursorPrepopForm != null) { cursorPrepopForm.close(); }
			}
			
			db.delete(PREPOP_FORMS_TABLE, null, null);
			// The temporary table was made by select * from PrepopForms, so its columns line up in
			// order with the table they are inserted back into.
			db.execSQL("INSERT INTO " + PREPOP_FORMS_TABLE + " SELECT * FROM tmpPrepopTable;");
			
			Cursor usernameCursor = null;
			try{
				// Only the setting named SAVED_USERNAME is converted; when there is no such row,
				// nothing is written.
				usernameCursor = db.query(SAVED_SETTINGS_TABLE, new String[]{SETTINGS_VALUE}, SETTINGS_NAME + " = 'SAVED_USERNAME'", null, null, null, null);
				
				if(usernameCursor.getCount() != 0) {
					usernameCursor.moveToFirst();
					// The first row's value goes through mode 2 and is lower-cased. The cursor is
					// closed and cleared before the write, so finally does not close it twice.
					String username = Encryption.convertData(usernameCursor.getString(0), mContext.getString(com.dalnenex.inkworks.R.string.key), 2, true);
					usernameCursor.close();
					usernameCursor = null;
					// The update matches by name, so every SAVED_USERNAME row receives the value
					// converted from the first one.
					db.execSQL("update " + SAVED_SETTINGS_TABLE + " set " + SETTINGS_VALUE + " = ? "
							+ "where " + SETTINGS_NAME + " = 'SAVED_USERNAME';",
							new Object[]{Encryption.convertData(username.toLowerCase(), mContext.getString(com.dalnenex.inkworks.R.string.key), 1, true)});
				}
			} catch(Exception e) {
				// Exceptions in this settings pass are printed and swallowed, so the later steps
				// still run.
				e.printStackTrace();
			} finally {
				if(usernameCursor != null) { usernameCursor.close(); }
			}
	    }
	    
	    if(oldVersion < 15) {
	    	// Existing dynamic field rows get null in both new columns.
	    	db.execSQL("alter table " + DYNAMIC_FIELDS_TABLE + " add column " + DYNAMIC_STROKES_VALUE
					+ " text;");
	    	
	    	db.execSQL("alter table " + DYNAMIC_FIELDS_TABLE + " add column " + DYNAMIC_NUMBER_OF_STROKES
					+ " integer;");	   
	    }
	    
	    if(oldVersion < 16) {
	    	// Existing link rows get -1 as their folder; installs older than 14 have none left,
	    	// because the version-14 step deleted them.
	    	db.execSQL("alter table " + USER_APPLICATION_TABLE + " add column " + USER_APPLICATION_FOLDER
					+ " text not null default -1;");
	    }

		if(oldVersion < 17) {
			// Existing link rows get the status 'Available'.
			db.execSQL("alter table " + USER_APPLICATION_TABLE + " add column " + USER_APPLICATION_STATUS
					+ " text not null default 'Available';");
		}

		if(oldVersion < 18) {
			// Rows that already exist get 0 from this default; EFORMS_CREATE declares the column
			// with no default, so on fresh installs unset values stay null.
			db.execSQL("alter table " + EFORM_LIST_ITEMS_TABLE + " add column " + EFORM_RESEND_LOCK
					+ " integer default 0;");
		}

		if(oldVersion < 19) {
			db.execSQL("alter table " + EFORM_LIST_ITEMS_TABLE + " add column " + EFORM_LOCK_AFTER_SENT
					+ " integer default 0;");
		}

		if(oldVersion < 20) {

			// onCreate already ran this statement at the top of the method, and with "if not
			// exists" this second run changes nothing.
			db.execSQL(USER_PATIENTS_CREATE);
		}
	}

	private boolean hasColumn(SQLiteDatabase db, String table, String column) {
		Cursor cursor = db.rawQuery("pragma table_info(" + table + ")", null);
		try {
			while (cursor.moveToNext()) {
				// The match ignores case, as SQLite column names do.
				if (column.equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("name")))) {
					return true;
				}
			}
			return false;
		} finally {
			cursor.close();
		}
	}

}
