/*
 * Keeps the app's local SQLite data: a user profile with insurance columns, vehicles, driver
 * licenses, collision reports stored in several parts, payment entries, and dealer settings held
 * in basicinfo, additionalinfo, hoursofoperation and staff. Building a helper opens the database
 * through SQLiteOpenHelper, which runs onCreate or onUpgrade as needed, and stores the handle in a
 * static field. The instance methods take the SQLiteDatabase to use as an argument. The static
 * dealer-settings methods read and write that static handle, so a helper must be built before any
 * of them is called. Most instance writes return 1 on success and -1 on SQLException, the static
 * writes return the row id or changed-row count from SQLiteDatabase, and the Cursor-returning
 * reads leave closing the cursor to the caller.
 */
package app.data;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import com.dorrarel.DealershipApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The suppressed lint check covers the hard-coded /data/data directory in databasePath, which
 * databaseExists uses; the class itself opens the file by name through SQLiteOpenHelper.
 */
@SuppressLint("SdCardPath")
public class DealerDatabaseHelper extends SQLiteOpenHelper {

	/**
	 * SQLiteOpenHelper opens the file by this name, and databaseExists appends the same name to
	 * databasePath.
	 */
	static final String databaseName = DealershipApplication.databaseFileName;
	/**
	 * Set to true by onUpgrade and never reset in this class, so once an upgrade has run in the
	 * process it stays true for any reader.
	 */
	public static boolean upgrading = false;
	public static SQLiteDatabase sharedDatabase = null;
	/**
	 * Used by every static method and by countRows. Each constructor call and each reopenDatabase
	 * call that opens the file overwrite it, so the helper built most recently supplies the
	 * connection. It stays null until a constructor's getReadableDatabase succeeds.
	 */
	private static SQLiteDatabase database;

	/**
	 * Must end with a separator, because databaseExists joins it to databaseName by plain
	 * concatenation.
	 */
	private static String databasePath = "/data/data/com.sampledealer/databases/";


	/**
	 * Passing 38 as the version makes SQLiteOpenHelper call onCreate for a missing database, or
	 * onUpgrade for a stored version below 38, when the database is first opened.
	 */
	public DealerDatabaseHelper(Context context) {
		super(context, databaseName, null, 38);
		try {
			// Opening here runs onCreate or onUpgrade at once. If it throws, the stack trace is
			// printed and the static handle keeps its old value, which is null on first use.
			database = getReadableDatabase();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Finds a column's position in user_profile from the cursor's column names, which are present
	 * even when the table has no rows, so it works on a fresh table. It returns -1 when the column
	 * is absent. If user_profile does not exist, the query throws and the caller has to handle it.
	 */
	private int getColumnIndex(String column_name, SQLiteDatabase db) {

		int columnIndex = -1;

		Cursor c = db.query("user_profile", // table name
				null, // columns
				null, // selection
				null, // selectionArgs
				null, // groupBy
				null, // having
				"_id"// order by
		);

		if ((c != null) && (c.getColumnCount() > 0)) {
			// Its result is ignored, and getColumnIndex reads only the column names, so an empty
			// table still gives a real index.
			c.moveToFirst();

			columnIndex = c.getColumnIndex(column_name);
		}

		return columnIndex;
	}

	/**
	 * add missing profile columns
	 **/

	private void addProfileColumns(SQLiteDatabase db) {

		// One try covers every ALTER, so a failure on one column skips the checks after it in this
		// call. Each column is tested first because SQLite rejects ADD COLUMN for a name that
		// already exists, which lets this run on every create and upgrade.
		try {

			// On a fresh database onCreate has already declared all of these columns, so every
			// check passes and nothing is altered. When an older user_profile is upgraded, only
			// the missing columns are added.
			if (getColumnIndex("vendor", db) == -1) {

				db.execSQL("ALTER TABLE user_profile ADD COLUMN vendor VARCHAR(50)");
			}
			if (getColumnIndex("policy_number", db) == -1) {
				db.execSQL("ALTER TABLE user_profile ADD COLUMN policy_number VARCHAR(50)");
			}

			if (getColumnIndex("agent_name", db) == -1) {

				db.execSQL("ALTER TABLE user_profile ADD COLUMN agent_name VARCHAR(50)");

			}

			if (getColumnIndex("agent_no", db) == -1) {

				db.execSQL("ALTER TABLE user_profile ADD COLUMN agent_no VARCHAR(50)");

			}

			if (getColumnIndex("agent_email", db) == -1) {

				db.execSQL("ALTER TABLE user_profile ADD COLUMN agent_email VARCHAR(50)");

			}

			if (getColumnIndex("driver_license", db) == -1) {

				db.execSQL("ALTER TABLE user_profile ADD COLUMN driver_license VARCHAR(50)");

			}

			if (getColumnIndex("driver_license_exp", db) == -1) {

				db.execSQL("ALTER TABLE user_profile ADD COLUMN driver_license_exp VARCHAR(50)");

			}

			if (getColumnIndex("profile_plate1", db) == -1) {

				db.execSQL("ALTER TABLE user_profile ADD COLUMN profile_plate1 VARCHAR(50)");

			}

			if (getColumnIndex("profile_plate_exp1", db) == -1) {

				db.execSQL("ALTER TABLE user_profile ADD COLUMN profile_plate_exp1 VARCHAR(50)");

			}

			if (getColumnIndex("profile_plate2", db) == -1) {

				db.execSQL("ALTER TABLE user_profile ADD COLUMN profile_plate2 VARCHAR(50)");

			}

			if (getColumnIndex("profile_plate_exp2", db) == -1) {

				db.execSQL("ALTER TABLE user_profile ADD COLUMN profile_plate_exp2 VARCHAR(50)");

			}

			if (getColumnIndex("profile_plate_exp3", db) == -1) {

				db.execSQL("ALTER TABLE user_profile ADD COLUMN profile_plate_exp3 VARCHAR(50)");

			}

			if (getColumnIndex("profile_plate3", db) == -1) {

				db.execSQL("ALTER TABLE user_profile ADD COLUMN profile_plate3 VARCHAR(50)");

			}

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Runs from both onCreate and onUpgrade, so each statement must be repeatable: the profile
	 * columns are checked before they are added, and every table uses CREATE TABLE if not exists.
	 * A table that already exists is left as it is, so a column added to one of these definitions
	 * reaches only fresh installs.
	 */
	private void createTables(SQLiteDatabase db) {

		// Needs user_profile to exist. onCreate creates it before calling here. On an upgrade, a
		// missing user_profile makes the lookup throw inside addProfileColumns, which prints the
		// error and lets the table creation below go on.
		addProfileColumns(db);

		db.execSQL("CREATE TABLE if not exists License_info (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "id LONG," + "driver_expirydate TEXT," + "driver_license TEXT)");

		// One collision report can be spread over several rows that share collision_id.
		// insertCollision, insertCollisionWitnesses, insertPoliceReport and insertOtherDriver each
		// add their own row, and _id keeps the insertion order.
		db.execSQL("CREATE TABLE if not exists collision (_id INTEGER PRIMARY KEY AUTOINCREMENT ,"
				+ "collision_id  INTEGER ," + "userid LONG," + "collision_no TEXT, " + "collision_address TEXT, "
				+ "collision_description  TEXT," + "collision_value  TEXT," + "collision_vehicle  TEXT,"
				+ "collision_date_time  TEXT," + "collision_notes  TEXT,"
				+ "collision_other_driver_insurance_co TEXT,"
				+ "collision_other_driver_insurance_no TEXT,"
				+ "collision_other_driver_insurance_no_pic TEXT,"
				+ "collision_other_driverlic TEXT,"
				+ "collision_other_driverlic_pic TEXT," + "collision_other_drivername TEXT,"
				+ "collision_other_driverphone TEXT,"
				+ "collision_other_driver_plate TEXT,"
				+ "collision_other_driver_plate_pic TEXT," + "collision_police_batch TEXT,"
				+ "collision_police_name TEXT,"
				+ "collision_police_phone TEXT," + "collision_report_no TEXT,"
				+ "collision_weather TEXT,"
				+ "collision_witness1_contact TEXT,"
				+ "collision_witness1_name TEXT,"
				+ "collision_witness2_contact TEXT,"
				+ "collision_witness2_name TEXT,"
				+ "collision_image1 TEXT," + "collision_image2 TEXT,"
				+ "collision_image3 TEXT," + "collision_image4 TEXT,"
				+ "collision_image5 TEXT," + "collision_image6 TEXT,"
				+ "collision_image7 TEXT," + "collision_image8 TEXT" + ")");
		// For additionalinfo, basicinfo and staff, the static insert methods set id themselves
		// from the parsed parentBasicconfig or id argument, instead of leaving it to
		// AUTOINCREMENT.
		db.execSQL("CREATE TABLE if not exists additionalinfo (id INTEGER PRIMARY KEY AUTOINCREMENT," + "parent_basicconfig TEXT,"
				+ "collissioncenterphone TEXT,"
				+ "collissioncenteremail TEXT," + "facebookurl TEXT," + "twitterurl TEXT)");
		// getAllRecords reads this table by column position, so the column order here fixes the
		// indexes it uses. A new column can be appended without shifting them; inserting one
		// earlier would shift them.
		db.execSQL("CREATE TABLE if not exists basicinfo (id INTEGER PRIMARY KEY AUTOINCREMENT," + "dealershipName TEXT,"
				+ "physicalAddress TEXT," + "website TEXT," + "privacypolicyurl TEXT," + "tagline TEXT,"
				+ "description TEXT," + "mainServiceNum TEXT," + "mainSalesNum TEXT,"
				+ "mainPartsNum TEXT," + "mainServiceEmail TEXT," + "mainSalesEmail TEXT,"
				+ "mainPartsEmail TEXT," + "recieveemailquote TEXT,"
				+ "recieveemailservice TEXT," + "recieveemailfeedback TEXT,"
				+ "roadsideassistancenumber LONG," + "roadsideassistancedesc TEXT,"
				+ "appcontactfirstname TEXT," + "appcontactlastname TEXT,"
				+ "appcontactphone LONG," + "appcontactemail TEXT" + ")");
		// updateHoursOfOperation matches rows by their type value, and insertHoursOfOperation
		// leaves id to AUTOINCREMENT.
		db.execSQL("CREATE TABLE if not exists hoursofoperation (id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "parent_basicconfig TEXT," + "type TEXT," + "monday TEXT," + "tuesday TEXT,"
				+ "wednesday TEXT," + "thursday TEXT," + "friday TEXT," + "saturday TEXT,"
				+ "sunday TEXT)");

		// getAllRecords reads id at position 0 and type through staffimage at positions 2 to 7,
		// skipping parent_basicconfig at position 1.
		db.execSQL("CREATE TABLE if not exists staff (id INTEGER PRIMARY KEY AUTOINCREMENT," + "parent_basicconfig TEXT," + "type TEXT,"
				+ "name TEXT," + "position TEXT," + "email TEXT," + "phone LONG,"
				+ "staffimage TEXT)");
	}

	/**
	 * Called after createTables from both onCreate and onUpgrade. Because it uses CREATE TABLE if
	 * not exists, it does nothing when the table is already present.
	 */
	private void createPaymentTable(SQLiteDatabase db) {

		// created_date needs no value on insert: SQLite fills it with the current UTC time as text
		// in the form YYYY-MM-DD HH:MM:SS.
		db.execSQL("CREATE TABLE if not exists Payment_push (id INTEGER PRIMARY KEY AUTOINCREMENT,user_id INTEGER,"
				+ "title TEXT,description TEXT,amount TEXT,status TEXT,confirmation_number TEXT,reference_number TEXT,date TEXT,created_date default current_timestamp)");
	}

	/**
	 * Moves every collision row that has the old collision_id to the id in the Bundle's "Id" key,
	 * so all parts of one report move together. Bundle.getInt gives 0 when "Id" is absent. The row
	 * count from update is not used, so 1 is returned even when no row matched.
	 */
	public int updateCollisionId(SQLiteDatabase database, int collision_id, Bundle b) {

		ContentValues update_data = new ContentValues();
		update_data.put("collision_id", b.getInt("Id"));
		try {
			database.update("collision", update_data, "collision_id=?", new String[] { collision_id + "" });
		} catch (SQLException e) {

			return -1;
		}
		return 1;
	}

	public int insertLicense(SQLiteDatabase database, Bundle b) {

		ContentValues insert_data = new ContentValues();

		// The Bundle key for the expiry date is driver_exp_date while the column is
		// driver_expirydate; updateLicense uses the same pairing.
		insert_data.put("driver_license", b.getString("driver_license"));
		insert_data.put("driver_expirydate", b.getString("driver_exp_date"));

		// The id column is declared LONG, which gives it numeric affinity in SQLite, so a numeric
		// string such as "42" is stored as the integer 42. updateLicense later matches rows on
		// this column, not on _id.
		insert_data.put("id", b.getString("id"));

		try {
			database.insertOrThrow("License_info", null, insert_data);
		} catch (SQLException e) {
			return -1;
		}
		return 1;
	}

	/**
	 * Adds the first part of a collision report as its own row; the witness, police and
	 * other-driver parts are separate rows with the same collision_id. Returns 1 after
	 * insertOrThrow succeeds and -1 on SQLException.
	 */
	public int insertCollision(SQLiteDatabase database, Bundle b, boolean is_collision) {

		// ============insertion in collision=====
		// ============table=====================

		ContentValues insert_data = new ContentValues();
		insert_data.put("collision_id", b.getInt("Id"));
		// userid is read under the key userId here, while the profile methods read user_id.
		insert_data.put("userid", b.getString("userId"));
		insert_data.put("collision_date_time", b.getString("collision_date_time"));
		insert_data.put("collision_address", b.getString("collision_address"));
		insert_data.put("collision_weather", b.getString("collision_weather"));
		insert_data.put("collision_description", b.getString("collision_description"));
		insert_data.put("collision_vehicle", b.getString("collision_vehicle"));
		// Optional fields are added only when present; for an absent key the column stays NULL in
		// the new row.
		if (b.getString("collision_value") != null)
			insert_data.put("collision_value", b.getString("collision_value"));
		if (b.getString("collision_image1") != null)
			insert_data.put("collision_image1", b.getString("collision_image1"));
		if (b.getString("collision_image2") != null)
			insert_data.put("collision_image2", b.getString("collision_image2"));

		if (b.getString("collision_image3") != null)
			insert_data.put("collision_image3", b.getString("collision_image3"));

		if (b.getString("collision_image4") != null)
			insert_data.put("collision_image4", b.getString("collision_image4"));

		if (b.getString("collision_image5") != null)
			insert_data.put("collision_image5", b.getString("collision_image5"));

		try {
			database.insertOrThrow("collision", null, insert_data);
		} catch (SQLException e) {
			return -1;
		}
		return 1;
	}

	/**
	 * Deletes every row carrying this collision_id, so all parts of the report are removed
	 * together. An id that matches nothing deletes nothing and still returns 1.
	 */
	public int deleteCollision(SQLiteDatabase database, String collision_id) {

		try {
			database.delete("collision", "collision_id=?", new String[] { collision_id + "" });
		} catch (SQLException e) {

			return -1;
		}
		return 1;
	}

	/**
	 * Returns every collision row, covering all parts of all reports, in insertion order; the
	 * caller owns and closes the cursor.
	 */
	public Cursor getCollisions(SQLiteDatabase database) {
		return database.query("collision", null, null, null, null, null, "_id");
	}

	/**
	 * The id is written into the selection as a quoted literal, so 5 gives collision_id='5'. The
	 * INTEGER affinity of collision_id converts the quoted text before the comparison, so it
	 * matches the stored integer 5. All rows of that report come back ordered by _id.
	 */
	public Cursor getCollision(SQLiteDatabase database, int id) {

		return database.query("collision", // table name
				null, // columns
				"collision_id='" + id + "'", // selection
				null, // selectionArgs
				null, // groupBy
				null, // having
				"_id"// order by
		);
	}

	// Opens the database when its file is missing

	public void reopenDatabase() {
		// databaseExists checks the fixed path directly. When the file is missing, the handle
		// returned by getReadableDatabase replaces the static one.
		if (!databaseExists())
			database = getReadableDatabase();
	}

	/**
	 * Inserts a new user_profile row holding only the insurance fields, leaving userid and the
	 * other columns NULL. updateInsurance instead writes these fields into the row matched by
	 * userid.
	 */
	public int insertInsurance(SQLiteDatabase database, Bundle b) {

		ContentValues insert_data = new ContentValues();

		insert_data.put("vendor", b.getString("vendor"));
		insert_data.put("policy_number", b.getString("policy_number"));
		insert_data.put("agent_name", b.getString("agent_name"));
		insert_data.put("agent_no", b.getString("agent_no"));
		insert_data.put("agent_email", b.getString("agent_email"));

		try {
			database.insertOrThrow("user_profile", null, insert_data);
		} catch (SQLException e) {
			return -1;
		}
		return 1;
	}

	/**
	 * Writes the witnesses and notes as another collision row with the given collision_id, rather
	 * than into an existing row. Bundle.getInt gives 0 when "Id" is absent.
	 */
	public int insertCollisionWitnesses(SQLiteDatabase database, Bundle b, boolean is_collision) {

		// =========insertion in collision table==============

		ContentValues insert_data = new ContentValues();
		insert_data.put("userid", b.getString("userId"));
		insert_data.put("collision_id", b.getInt("Id"));
		insert_data.put("collision_witness1_name", b.getString("collision_witness1_name"));
		insert_data.put("collision_witness1_contact", b.getString("collision_witness1_contact"));

		insert_data.put("collision_witness2_name", b.getString("collision_witness2_name"));
		insert_data.put("collision_witness2_contact", b.getString("collision_witness2_contact"));

		insert_data.put("collision_notes", b.getString("collision_notes"));

		try {
			database.insertOrThrow("collision", null, insert_data);
		} catch (SQLException e) {
			return -1;
		}

		return 1;
	}

	/**
	 * Deletes by license number, so every License_info row with that number goes. Appending ""
	 * turns a null argument into the text "null", which matches no row.
	 */
	public int deleteLicense(SQLiteDatabase database, String driver_license) {

		try {
			database.delete("License_info", "driver_license=?", new String[] { driver_license + "" });
		} catch (SQLException e) {

			return -1;
		}
		return 1;
	}

	/**
	 * Returns all stored licenses in insertion order; the caller closes the cursor.
	 */
	public Cursor getLicenses(SQLiteDatabase database) {
		return database.query("License_info", null, null, null, null, null, "_id");
	}

	/**
	 * Same query as getCollision: all rows of the report in _id order, with the id built into a
	 * quoted literal.
	 */
	public Cursor getCollisionRecord(SQLiteDatabase database, int collision_id) {

		return database.query("collision", // table name
				null, // columns
				"collision_id='" + collision_id + "'", // selection
				null, // selectionArgs
				null, // groupBy
				null, // having
				"_id"// order by
		);
	}

	/**
	 * Same delete as deleteCollision, but takes the id as an int.
	 */
	public int deleteCollisionById(SQLiteDatabase database, int collision_id) {

		try {
			database.delete("collision", "collision_id=?", new String[] { collision_id + "" });
		} catch (SQLException e) {

			return -1;
		}
		return 1;
	}

	/**
	 * Adds the police part of a report as its own collision row.
	 */
	public int insertPoliceReport(SQLiteDatabase database, Bundle b) {

		// =====insertion in collision table=====
		ContentValues insert_data = new ContentValues();
		insert_data.put("userid", b.getString("userId"));
		// Id is read with getString here, while most collision methods use getInt. A Bundle
		// returns null from getString when "Id" was stored as an int, and the row then gets a NULL
		// collision_id.
		insert_data.put("collision_id", b.getString("Id"));
		insert_data.put("collision_police_name", b.getString("collision_police_name"));
		insert_data.put("collision_police_phone", b.getString("collision_police_phone"));
		insert_data.put("collision_police_batch", b.getString("collision_police_batch"));
		insert_data.put("collision_report_no", b.getString("collision_report_no"));

		try {
			database.insertOrThrow("collision", null, insert_data);
		} catch (SQLException e) {

			return -1;

		}
		return 1;
	}

	/**
	 * Adds the other driver's details and images 6 to 8 as another collision row. Unlike
	 * insertPoliceReport, it sets no userid.
	 */
	public int insertOtherDriver(SQLiteDatabase database, Bundle b, boolean is_collision) {

		// =======insertion in collision table=========
		ContentValues insert_data = new ContentValues();
		insert_data.put("collision_id", b.getInt("Id"));
		insert_data.put("collision_other_drivername", b.getString("collision_other_drivername"));
		insert_data.put("collision_other_driverphone", b.getString("collision_other_driverphone"));
		insert_data.put("collision_other_driverlic", b.getString("collision_other_driverlic"));
		insert_data.put("collision_other_driver_plate_pic", b.getString("collision_other_driver_plate_pic"));
		insert_data.put("collision_other_driver_insurance_co", b.getString("collision_other_driver_insurance_co"));
		insert_data.put("collision_other_driver_insurance_no_pic",
				b.getString("collision_other_driver_insurance_no_pic"));

		// Images 6 to 8 belong to this part, while images 1 to 5 come with insertCollision. Keys
		// with no value are skipped, so those columns stay NULL.
		if (b.getString("collision_image6") != null)
			insert_data.put("collision_image6", b.getString("collision_image6"));

		if (b.getString("collision_image7") != null)
			insert_data.put("collision_image7", b.getString("collision_image7"));

		if (b.getString("collision_image8") != null)
			insert_data.put("collision_image8", b.getString("collision_image8"));

		try {
			database.insertOrThrow("collision", null, insert_data);
		} catch (SQLException e) {
			return -1;
		}
		return 1;
	}

	/**
	 * Counts the rows of one dealer-settings table through the static handle. Any name other than
	 * basicinfo, hoursofoperation or additionalinfo falls through to staff, so "vehicle" returns
	 * the staff count. Returns 0 when the query throws or gives no cursor.
	 */
	public int countRows(String table) {
		int rowsCount = 0;
		try {
			Cursor c;
			// The nested checks send hoursofoperation to the last branch and additionalinfo to the
			// inner else, so each name reaches the same table as in getAllRecords.
			if (table.equals("basicinfo")) {
				c = database.query("basicinfo", null, null, null, null, null, null);
			} else if (!table.equals("hoursofoperation")) {
				if (!table.equals("additionalinfo")) {
					c = database.query("staff", null, null, null, null, null, null);
				} else {
					c = database.query("additionalinfo", null, null, null, null, null, null);
				}
			} else {
				c = database.query("hoursofoperation", null, null, null, null, null, null);
			}
			if (c != null) {
				rowsCount = c.getCount();
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rowsCount;
	}

	/**
	 * Returns every vehicle row for all users in _id order; the caller closes the cursor.
	 */
	public Cursor getVehicles(SQLiteDatabase database) {
		return database.query("vehicle", null, null, null, null, null, "_id");
	}

	/**
	 * Matches by userid with a bound argument. String.valueOf turns a null id into the text
	 * "null", which matches no row.
	 */
	public Cursor getUserProfile(SQLiteDatabase database, String user_id) {
		return database.query("user_profile", null, "userid=?", new String[] { String.valueOf(user_id) }, null, null,
				"_id");
	}

	/**
	 * Removes the row by its local _id, not by vehicleid.
	 */
	public int deleteVehicle(SQLiteDatabase database, int id) {
		try {

			database.delete("vehicle", "_id=?", new String[] { id + "" });
		} catch (SQLException e) {
			return -1;
		}
		return 1;
	}

	/**
	 * Fills a new profile row from the Bundle. pnflag comes from pushNotiFlag and is 0 when that
	 * key is absent, which equals the column default.
	 */
	public int insertUserProfile(SQLiteDatabase database, Bundle b) {
		ContentValues insert_data = new ContentValues();
		insert_data.put("userid", b.getString("user_id"));
		insert_data.put("fname", b.getString("fname"));
		insert_data.put("lname", b.getString("lname"));
		insert_data.put("phone", b.getString("phone"));
		insert_data.put("email", b.getString("email"));
		insert_data.put("address", b.getString("address"));
		insert_data.put("zipcode", b.getString("zipcode"));
		insert_data.put("username", b.getString("username"));
		insert_data.put("password", b.getString("password"));
		insert_data.put("pnflag", b.getInt("pushNotiFlag"));

		try {
			database.insertOrThrow("user_profile", null, insert_data);
		} catch (SQLException e) {
			return -1;
		}

		return 1;
	}

	/**
	 * Writes the first-part fields onto every row with that collision_id, including the witness
	 * and police rows, because the selection matches all parts of the report.
	 */
	public int updateCollision(SQLiteDatabase database, Bundle b, boolean is_collision) {

		// =======update in collision table=========
		ContentValues insert_data = new ContentValues();
		insert_data.put("userid", b.getString("userId"));
		insert_data.put("collision_id", b.getInt("Id"));
		insert_data.put("collision_date_time", b.getString("collision_date_time"));
		insert_data.put("collision_address", b.getString("collision_address"));
		insert_data.put("collision_weather", b.getString("collision_weather"));
		insert_data.put("collision_description", b.getString("collision_description"));
		insert_data.put("collision_vehicle", b.getString("collision_vehicle"));
		// Images missing from the Bundle are left out of the update, so the stored images keep
		// their values; putting null would clear them.
		if (b.getString("collision_image1") != null)
			insert_data.put("collision_image1", b.getString("collision_image1"));
		if (b.getString("collision_image2") != null)
			insert_data.put("collision_image2", b.getString("collision_image2"));

		if (b.getString("collision_image3") != null)
			insert_data.put("collision_image3", b.getString("collision_image3"));

		if (b.getString("collision_image4") != null)
			insert_data.put("collision_image4", b.getString("collision_image4"));

		if (b.getString("collision_image5") != null)
			insert_data.put("collision_image5", b.getString("collision_image5"));
		// The same Id supplies both the new collision_id and the match, so this method never moves
		// rows to another id.
		String collision_id = String.valueOf(b.getInt("Id"));

		try {
			database.update("collision", insert_data, "collision_id=?", new String[] { collision_id });
		} catch (SQLException e) {
			return -1;
		}

		return 1;
	}

	/**
	 * Inserts or updates a vehicle depending on the Bundle's int "id": 0 or an absent key inserts
	 * a new row, and a positive value such as 3 updates the row with _id 3. The Bundle keys trans
	 * and additional feed the transmission and additional_comments columns.
	 */
	public int saveVehicle(SQLiteDatabase database, Bundle b) {
		try {
			ContentValues insert_data = new ContentValues();
			insert_data.put("userid", b.getString("userid"));
			insert_data.put("vehicleid", b.getString("vehicleid"));
			insert_data.put("make", b.getString("make"));
			insert_data.put("make", b.getString("make"));
			insert_data.put("model", b.getString("model"));
			insert_data.put("year", b.getString("year"));
			insert_data.put("transmission", b.getString("trans"));
			insert_data.put("mileage", b.getString("mileage"));
			insert_data.put("vin", b.getString("vin"));
			insert_data.put("additional_comments", b.getString("additional"));
			insert_data.put("image", b.getString("image"));

			if (b.getInt("id") > 0) {
				// The update's row count is not checked, so a positive id that matches no row
				// changes nothing and still returns 1.
				database.update("vehicle", insert_data, "_id=?", new String[] { "" + b.getInt("id") });
			} else {
				database.insertOrThrow("vehicle", null, insert_data);
			}

		} catch (SQLException e) {
			return -1;
		}
		return 1;
	}

	/**
	 * Sets the witness and notes columns on every row that shares the collision_id. Unlike
	 * insertCollisionWitnesses, it leaves userid alone.
	 */
	public int updateCollisionWitnesses(SQLiteDatabase database, Bundle b, boolean is_collision) {

		// =========update in collision table============

		ContentValues insert_data = new ContentValues();
		insert_data.put("collision_id", b.getInt("Id"));
		insert_data.put("collision_witness1_name", b.getString("collision_witness1_name"));
		insert_data.put("collision_witness1_contact", b.getString("collision_witness1_contact"));

		insert_data.put("collision_witness2_name", b.getString("collision_witness2_name"));
		insert_data.put("collision_witness2_contact", b.getString("collision_witness2_contact"));

		insert_data.put("collision_notes", b.getString("collision_notes"));

		String collision_id = String.valueOf(b.getInt("Id"));

		try {
			database.update("collision", insert_data, "collision_id=?", new String[] { collision_id });
		} catch (SQLException e) {
			return -1;
		}
		return 1;
	}

	/**
	 * The id becomes a quoted literal, so 3 gives _id='3', which matches the integer key 3.
	 */
	public Cursor getVehicleById(SQLiteDatabase database, int id) {
		return database.query("vehicle", null, "_id='" + id + "'", null, null, null, "_id");
	}

	/**
	 * Matches on the id column set by insertLicense, not on _id. A null "id" becomes the text
	 * "null" through + "", so nothing is updated, yet 1 is still returned.
	 */
	public int updateLicense(SQLiteDatabase database, Bundle b) {

		ContentValues update_data = new ContentValues();
		update_data.put("driver_license", b.getString("driver_license"));
		update_data.put("driver_expirydate", b.getString("driver_exp_date"));

		try {
			database.update("License_info", update_data, "id=?", new String[] { b.getString("id") + "" });
		} catch (SQLException e) {
			return -1;
		}
		return 1;
	}

	/**
	 * Writes the other-driver fields, userid included, onto every row with that collision_id.
	 * Images 6 to 8 that are missing from the Bundle keep their stored values.
	 */
	public int updateOtherDriver(SQLiteDatabase database, Bundle b, boolean is_collision) {
		// ==========update in collision table=========

		ContentValues insert_data = new ContentValues();
		insert_data.put("userid", b.getString("userId"));
		insert_data.put("collision_id", b.getInt("Id"));
		insert_data.put("collision_other_drivername", b.getString("collision_other_drivername"));
		insert_data.put("collision_other_driverphone", b.getString("collision_other_driverphone"));
		insert_data.put("collision_other_driverlic", b.getString("collision_other_driverlic"));
		insert_data.put("collision_other_driver_plate_pic", b.getString("collision_other_driver_plate_pic"));
		insert_data.put("collision_other_driver_insurance_co", b.getString("collision_other_driver_insurance_co"));
		insert_data.put("collision_other_driver_insurance_no_pic",
				b.getString("collision_other_driver_insurance_no_pic"));

		if (b.getString("collision_image6") != null)
			insert_data.put("collision_image6", b.getString("collision_image6"));

		if (b.getString("collision_image7") != null)
			insert_data.put("collision_image7", b.getString("collision_image7"));

		if (b.getString("collision_image8") != null)
			insert_data.put("collision_image8", b.getString("collision_image8"));
		String collision_id = String.valueOf(b.getInt("Id"));

		try {
			database.update("collision", insert_data, "collision_id=?", new String[] { collision_id });
		} catch (SQLException e) {
			return -1;
		}
		return 1;
	}

	/**
	 * Same query as getCollision, returning all parts of the report in _id order.
	 */
	public Cursor getCollisionDetails(SQLiteDatabase database, int collision_id) {

		return database.query("collision", // table name
				null, // columns
				"collision_id='" + collision_id + "'", // selection
				null, // selectionArgs
				null, // groupBy
				null, // having
				"_id"// order by
		);

	}

	/**
	 * Updates the profile row matched through the "userId" key. updateUserProfile matches the same
	 * column through "user_id", so each caller has to supply the key its method reads.
	 */
	public int updateInsurance(SQLiteDatabase database, Bundle b) {

		ContentValues update_data = new ContentValues();
		update_data.put("vendor", b.getString("vendor"));
		update_data.put("policy_number", b.getString("policy_number"));
		update_data.put("agent_name", b.getString("agent_name"));
		update_data.put("agent_no", b.getString("agent_no"));
		update_data.put("agent_email", b.getString("agent_email"));

		try {
			database.update("user_profile", update_data, "userid=?", new String[] { b.getString("userId") });
		} catch (SQLException e) {
			return -1;
		}
		return 1;
	}

	/**
	 * Same query as getCollision.
	 */
	public Cursor getCollisionSummary(SQLiteDatabase database, int id) {
		return database.query("collision", // table name
				null, // columns
				"collision_id='" + id + "'", // selection
				null, // selectionArgs
				null, // groupBy
				null, // having
				"_id"// order by
		);
	}

	/**
	 * Both the written collision_id and the match come from getString("Id"). String.valueOf turns
	 * a null into the text "null", which matches no row, so an Id stored as an int leaves the
	 * report unchanged and 1 is still returned.
	 */
	public int updatePoliceReport(SQLiteDatabase database, Bundle b) {
		ContentValues insert_data = new ContentValues();
		insert_data.put("userid", b.getString("userId"));
		insert_data.put("collision_id", b.getString("Id"));
		insert_data.put("collision_police_name", b.getString("collision_police_name"));
		insert_data.put("collision_police_phone", b.getString("collision_police_phone"));
		insert_data.put("collision_police_batch", b.getString("collision_police_batch"));
		insert_data.put("collision_report_no", b.getString("collision_report_no"));
		String collision_id = String.valueOf(b.getString("Id"));

		try {
			database.update("collision", insert_data, "collision_id=?", new String[] { collision_id });
		} catch (SQLException e) {

			return -1;

		}
		return 1;
	}

	/**
	 * Rewrites every column that insertUserProfile sets, on the row whose userid matches the
	 * Bundle's user_id. The insurance and license columns are not touched.
	 */
	public int updateUserProfile(SQLiteDatabase database, Bundle b) {

		ContentValues update_data = new ContentValues();
		update_data.put("userid", b.getString("user_id"));
		update_data.put("fname", b.getString("fname"));
		update_data.put("lname", b.getString("lname"));
		update_data.put("phone", b.getString("phone"));
		update_data.put("email", b.getString("email"));
		update_data.put("address", b.getString("address"));
		update_data.put("zipcode", b.getString("zipcode"));
		update_data.put("username", b.getString("username"));
		update_data.put("password", b.getString("password"));
		update_data.put("pnflag", b.getInt("pushNotiFlag"));

		try {
			database.update("user_profile", update_data, "userid=?", new String[] { b.getString("user_id") });
		} catch (SQLException e) {
			return -1;
		}

		return 1;
	}

	/**
	 * On a fresh database this builds the four tables made only here, user_profile, service,
	 * vehicle and dealer_info, and then the shared tables. user_profile has to come first because
	 * createTables inspects it.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		// The insurance, license and plate columns are declared here as well, so addProfileColumns
		// finds all of them and adds nothing on a new install.
		db.execSQL("CREATE TABLE if not exists user_profile (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "userid LONG," + "fname TEXT," + "lname TEXT," + "phone TEXT," + "email TEXT,"
				+ "pnflag TINYINT DEFAULT 0," + "address TEXT," + "zipcode TEXT," + "username TEXT," + "password TEXT,"
				+ "fb_user TEXT," + "fb_pass TEXT," + "t_user TEXT," + "t_pass TEXT,"
				+ "app_version VARCHAR(10)," + "delear_info_version VARCHAR(10)," + "vendor VARCHAR(50)," + "policy_number VARCHAR(50),"
				+ "agent_name VARCHAR(50)," + "agent_no VARCHAR(50)," + "agent_email VARCHAR(50),"
				+ "driver_license VARCHAR(50)," + "driver_license_exp VARCHAR(50)," + "profile_plate1 VARCHAR(50),"
				+ "profile_plate_exp1 VARCHAR(50)," + "profile_plate2 VARCHAR(50)," + "profile_plate_exp2 VARCHAR(50),"
				+ "profile_plate_exp3 VARCHAR(50)," + "profile_plate3 VARCHAR(50)  " + ")");
		db.execSQL("CREATE TABLE if not exists service (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "userid LONG," + "sdate TEXT," + "stime TEXT," + "stype TEXT)");

		db.execSQL("CREATE TABLE if not exists vehicle (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "userid LONG," + "vehicleid LONG," + "make TEXT," + "model TEXT," + "year TEXT,"
				+ "transmission TEXT," + "mileage TEXT," + "vin TEXT,"
				+ "additional_comments TEXT," + "image TEXT)");
		db.execSQL("CREATE TABLE if not exists dealer_info (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "dealerid LONG," + "name TEXT," + "description TEXT," + "phone TEXT,"
				+ "address TEXT," + "hours_of_operation TEXT," + "roadside_assistance_number TEXT,"
				+ "appointment_email TEXT," + "contact_email TEXT," + "feedback_email TEXT,"
				+ "quote_email TEXT," + "service_no TEXT," + "service_email TEXT,"
				+ "parts_no TEXT," + "parts_email TEXT," + "sales_no TEXT," + "sales_email TEXT,"
				+ "manager_no TEXT," + "manager_email TEXT," + "general_no TEXT,"
				+ "general_email TEXT," + "fb_integration TEXT," + "fb_page TEXT,"
				+ "t_integration TEXT," + "t_page TEXT," + "team TEXT)");
		createTables(db);
		createPaymentTable(db);

	}

	/**
	 * Brings only the shared tables and the profile columns up to date. user_profile, service,
	 * vehicle and dealer_info are not created here, and existing data is kept because nothing is
	 * dropped.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Set before the schema work, so it is true even if a statement below throws.
		upgrading = true;
		createTables(db);
		createPaymentTable(db);
	}

	/**
	 * Inserts through the static handle with id set to the parsed parentBasicconfig, so insert
	 * returns that value as the row id: "7" gives 7. A second row with the same id conflicts, and
	 * insert then returns -1. A non-numeric argument throws NumberFormatException, which is
	 * printed, and the initial 11 is returned.
	 */
	public static long insertAdditionalInfo(String parentBasicconfig, String collissioncenterphone,
			String collissioncenteremail, String facebookurl, String twitterurl) {
		long lngInsert = 11L;
		try {
			android.content.ContentValues cv = new ContentValues();
			cv.put("id", Integer.valueOf(Integer.parseInt(parentBasicconfig)));
			cv.put("parent_basicconfig", parentBasicconfig);
			cv.put("collissioncenterphone", collissioncenterphone);
			cv.put("collissioncenteremail", collissioncenteremail);
			cv.put("facebookurl", facebookurl);
			cv.put("twitterurl", twitterurl);
			lngInsert = database.insert("additionalinfo", null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lngInsert;
	}

	/**
	 * Also keys the row by the parsed parentBasicconfig, so only one staff row per value can be
	 * inserted; a second row with the same value makes insert return -1. Returns the new row id,
	 * or 11 when parsing or the call throws.
	 */
	public static long insertStaff(String parentBasicconfig, String staffType, String staffname, String staffposition,
			String staffemail, String staffphone, String staffimage) {
		long lngInsert = 11L;
		try {
			android.content.ContentValues cv = new ContentValues();
			cv.put("id", Integer.valueOf(Integer.parseInt(parentBasicconfig)));
			cv.put("parent_basicconfig", parentBasicconfig);
			cv.put("type", staffType);
			cv.put("name", staffname);
			cv.put("position", staffposition);
			cv.put("email", staffemail);
			cv.put("phone", staffphone);
			cv.put("staffimage", staffimage);
			lngInsert = database.insert("staff", null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lngInsert;
	}

	/**
	 * No id is supplied, so AUTOINCREMENT picks it and several rows can share one
	 * parentBasicconfig. Returns the new row id, -1 when insert reports a failure, or 11 if an
	 * exception is thrown.
	 */
	public static long insertHoursOfOperation(String parentBasicconfig, String hoursOfoperationType, String monday,
			String tuesday, String wednesday, String thursday, String friday, String saturday, String sunday) {
		long lngInsert = 11L;
		try {
			android.content.ContentValues cv = new ContentValues();
			cv.put("parent_basicconfig", parentBasicconfig);
			cv.put("type", hoursOfoperationType);
			cv.put("monday", monday);
			cv.put("tuesday", tuesday);
			cv.put("wednesday", wednesday);
			cv.put("thursday", thursday);
			cv.put("friday", friday);
			cv.put("saturday", saturday);
			cv.put("sunday", sunday);
			lngInsert = database.insert("hoursofoperation", null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lngInsert;
	}

	/**
	 * The row id is the parsed id argument, so "1" gives row 1, which updateBasicInfo later
	 * matches. A duplicate id makes insert return -1, and a non-numeric id returns 11 after the
	 * exception is printed.
	 */
	public static long insertBasicInfo(String id, String dealershipName, String physicaladdress, String website,
			String privacypolicyurl, String tagline, String description, String mainservicenum, String mainsalesnum,
			String mainpartnsnum, String mainserviceemail, String mainsalesemail, String mainpartsemail,
			String rectieveemailquote, String rectieveemailservice, String rectieveemailfeedback,
			String roadsideassistancenumber, String roadsideassistancedesc, String appcontactfirstname,
			String appcontactlastname, String appcontactphone, String appcontactemail, String extraValue) {
		long lngInsert = 11L;
		try {
			android.content.ContentValues cv = new ContentValues();
			cv.put("id", Integer.valueOf(Integer.parseInt(id)));
			cv.put("dealershipName", dealershipName);
			cv.put("physicalAddress", physicaladdress);
			cv.put("website", website);
			cv.put("privacypolicyurl", privacypolicyurl);
			cv.put("tagline", tagline);
			cv.put("description", description);
			cv.put("mainServiceNum", mainservicenum);
			cv.put("mainSalesNum", mainsalesnum);
			cv.put("mainPartsNum", mainpartnsnum);
			cv.put("mainServiceEmail", mainserviceemail);
			cv.put("mainSalesEmail", mainsalesemail);
			cv.put("mainPartsEmail", mainpartsemail);
			cv.put("recieveemailquote", rectieveemailquote);
			cv.put("recieveemailservice", rectieveemailservice);
			cv.put("recieveemailfeedback", rectieveemailfeedback);
			cv.put("roadsideassistancenumber", roadsideassistancenumber);
			cv.put("roadsideassistancedesc", roadsideassistancedesc);
			cv.put("appcontactfirstname", appcontactfirstname);
			cv.put("appcontactlastname", appcontactlastname);
			cv.put("appcontactphone", appcontactphone);
			cv.put("appcontactemail", appcontactemail);
			lngInsert = database.insert("basicinfo", null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lngInsert;
	}

	/**
	 * A null where clause removes every row of the named table. The name goes into the statement
	 * as given, and errors such as an unknown table are printed and not passed on.
	 */
	public static void deleteFromTable(String tableName) {
		try {
			database.delete(tableName, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reports whether any row's first column, which is the id in all four settings tables, equals
	 * data as text: data "7" matches a row whose id is 7. Unknown names fall back to staff, as in
	 * countRows. The query runs outside the try, so a failure there reaches the caller.
	 */
	public static boolean isRecordPresent(String data, String tableName) {
		Cursor c;
		boolean flag = false;
		if (tableName.equals("basicinfo")) {
			c = database.query("basicinfo", null, null, null, null, null, null);
		} else if (!tableName.equals("hoursofoperation")) {
			if (!tableName.equals("additionalinfo")) {
				c = database.query("staff", null, null, null, null, null, null);
			} else {
				c = database.query("additionalinfo", null, null, null, null, null, null);
			}
		} else {
			c = database.query("hoursofoperation", null, null, null, null, null, null);
		}
		if (c != null) {
			try {
				// On an empty table the count check skips the loop, which leaves the result false.
				c.moveToFirst();
				if (c.getCount() > 0) {
					for (int i = 0; i < c.getCount(); i++) {
						// Integer ids come back as decimal text, so data "07" does not match the
						// id 7.
						String strId = c.getString(0);
						if (strId.equals(data)) {
							flag = true;
							break;
						} else {
							c.moveToNext();
						}
					}
				}
				c.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return flag;
	}

	/**
	 * Matches the row whose id equals parentBasicconfig, the value insertAdditionalInfo used as
	 * id. Returns the number of rows changed, 0 when none match, or 11 if an exception is thrown.
	 * parent_basicconfig is rewritten with the same value.
	 */
	public static  long updateAdditionalInfo(String parentBasicconfig, String collissioncenterphone, 
			String collissioncenteremail, String facebookurl, String twitterurl)
	{
		long lngUpdate = 11L;
		try {
			ContentValues cv = new ContentValues();
			cv.put("parent_basicconfig", parentBasicconfig);
			cv.put("collissioncenterphone", collissioncenterphone);
			cv.put("collissioncenteremail", collissioncenteremail);
			cv.put("facebookurl", facebookurl);
			cv.put("twitterurl", twitterurl);
			lngUpdate = database.update("additionalinfo", cv, "id=?", new String[] { String.valueOf(parentBasicconfig) });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lngUpdate;
	}

	/**
	 * Matches by id against parentBasicconfig, the value insertStaff stored as id. Returns the
	 * changed-row count, or 11 on an exception.
	 */
	public static long updateStaff(String parentBasicconfig, String staffType, String staffname,
			String staffposition, String staffemail, String staffphone, String staffimage) {
		long lngUpdate = 11L;
		try {
			ContentValues cv = new ContentValues();
			cv.put("parent_basicconfig", parentBasicconfig);
			cv.put("type", staffType);
			cv.put("name", staffname);
			cv.put("position", staffposition);
			cv.put("email", staffemail);
			cv.put("phone", staffphone);
			cv.put("staffimage", staffimage);
			lngUpdate = database.update("staff", cv, "id=?", new String[] { String.valueOf(parentBasicconfig) });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lngUpdate;
	}
	
	/**
	 * Matches on type rather than id, so every row with that type is overwritten: two rows of the
	 * same type both get the new days. Returns the changed-row count, or 11 on an exception.
	 */
	public static long updateHoursOfOperation(String parentBasicconfig, String hoursOfoperationType, String monday,
			String tuesday, String wednesday, String thursday, String friday, String saturday, String sunday) {
		long lngUpdate = 11L;
		try {
			ContentValues cv = new ContentValues();
			cv.put("parent_basicconfig", parentBasicconfig);
			cv.put("type", hoursOfoperationType);
			cv.put("monday", monday);
			cv.put("tuesday", tuesday);
			cv.put("wednesday", wednesday);
			cv.put("thursday", thursday);
			cv.put("friday", friday);
			cv.put("saturday", saturday);
			cv.put("sunday", sunday);
			lngUpdate = database.update("hoursofoperation", cv, "type=?",
					new String[] { String.valueOf(hoursOfoperationType) });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lngUpdate;
	}
	
	/**
	 * Matches by id, the value insertBasicInfo stored. Returns the changed-row count, 0 when no
	 * row has that id, or 11 on an exception.
	 */
	public static long updateBasicInfo(String id, String dealershipName, String physicaladdress, String website,
			String privacypolicyurl, String tagline, String description, String mainservicenum, String mainsalesnum,
			String mainpartnsnum, String mainserviceemail, String mainsalesemail, String mainpartsemail,
			String rectieveemailquote, String rectieveemailservice, String rectieveemailfeedback,
			String roadsideassistancenumber, String roadsideassistancedesc, String appcontactfirstname,
			String appcontactlastname, String appcontactphone, String appcontactemail, String extraValue) {
		long lngUpdate = 11L;
		try {
			ContentValues cv = new ContentValues();
			cv.put("dealershipName", dealershipName);
			cv.put("physicalAddress", physicaladdress);
			cv.put("website", website);
			cv.put("privacypolicyurl", privacypolicyurl);
			cv.put("tagline", tagline);
			cv.put("description", description);
			cv.put("mainServiceNum", mainservicenum);
			cv.put("mainSalesNum", mainsalesnum);
			cv.put("mainPartsNum", mainpartnsnum);
			cv.put("mainServiceEmail", mainserviceemail);
			cv.put("mainSalesEmail", mainsalesemail);
			cv.put("mainPartsEmail", mainpartsemail);
			cv.put("recieveemailquote", rectieveemailquote);
			cv.put("recieveemailservice", rectieveemailservice);
			cv.put("recieveemailfeedback", rectieveemailfeedback);
			cv.put("roadsideassistancenumber", roadsideassistancenumber);
			cv.put("roadsideassistancedesc", roadsideassistancedesc);
			cv.put("appcontactfirstname", appcontactfirstname);
			cv.put("appcontactlastname", appcontactlastname);
			cv.put("appcontactphone", appcontactphone);
			cv.put("appcontactemail", appcontactemail);
			lngUpdate = database.update("basicinfo", cv, "id=?", new String[] { String.valueOf(id) });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lngUpdate;
	}

	/**
	 * Turns a whole settings table into a list of maps keyed by column name, reading columns by
	 * position in CREATE TABLE order. Returns null, not an empty list, when the table is empty or
	 * no cursor comes back, so callers must check for null. Any name not matched falls through to
	 * staff.
	 */
	public static  ArrayList<HashMap<String, String>> getAllRecords(String tablename)
	{
		ArrayList<HashMap<String, String>> strlist = null;
		Cursor c = null;
		if(tablename.equals("basicinfo"))
		{
			 c = database.query("basicinfo",  null, null, null, null,  null,  null);
		}else if(tablename.equals("hoursofoperation"))
		{
			 c = database.query("hoursofoperation", null, null, null, null, null, null);
		}else if(tablename.equals("additionalinfo"))
		{
			 c = database.query("additionalinfo",  null,  null,  null,  null,  null,  null);
		}else
		{
			 c = database.query("staff",  null,  null,  null, null,  null, null);
		}
		if(c != null)
		{
			HashMap<String  , String>hashmap = null;
			try {
				// The loops depend on this first move: each pass reads the current row and then
				// advances, and the row count bounds the walk.
				c.moveToFirst();
				if(c.getCount() > 0)
				{
					strlist = new ArrayList< HashMap<String, String> >();
					if(tablename.equals("basicinfo"))
					{
						for(int i=0; i<c.getCount(); i++)
						{
							hashmap = new HashMap<String, String>();
							// A NULL column makes toString throw. The catch prints the error, and
							// the method returns the maps already added, which can be an empty
							// list.
							hashmap.put("dealershipName", c.getString(1).toString());
							hashmap.put("physicalAddress", c.getString(2).toString());
							hashmap.put("website", c.getString(3).toString());
							hashmap.put("privacypolicyurl", c.getString(4).toString());
							hashmap.put("tagline", c.getString(5).toString());
							hashmap.put("description", c.getString(6).toString());
							hashmap.put("mainServiceNum", c.getString(7).toString());
							hashmap.put("mainSalesNum", c.getString(8).toString());
							hashmap.put("mainPartsNum", c.getString(9).toString());
							hashmap.put("mainServiceEmail", c.getString(10).toString());
							hashmap.put("mainSalesEmail", c.getString(11).toString());
							hashmap.put("mainPartsEmail", c.getString(12).toString());
							hashmap.put("recieveemailquote", c.getString(13).toString());
							hashmap.put("recieveemailservice", c.getString(14).toString());
							hashmap.put("recieveemailfeedback", c.getString(15).toString());
							hashmap.put("roadsideassistancenumber", c.getString(16).toString());
							hashmap.put("roadsideassistancedesc", c.getString(17).toString());
							hashmap.put("appcontactfirstname", c.getString(18).toString());
							hashmap.put("appcontactlastname", c.getString(19).toString());
							hashmap.put("appcontactphone", c.getString(20).toString());
							// appcontactemail is read without toString, so a NULL here is stored
							// in the map as null instead of throwing.
							hashmap.put("appcontactemail", c.getString(21));
							c.moveToNext();	
							strlist.add(hashmap);
						}
					}else if(tablename.equals("hoursofoperation"))
					{
						for(int i=0; i<c.getCount(); i++)
						{
							hashmap = new HashMap<String, String>();
							// Position 0, the id, is skipped, so hoursofoperation maps carry no
							// id.
							hashmap.put("parent_basicconfig", c.getString(1).toString());
							hashmap.put("type", c.getString(2).toString());
							hashmap.put("monday", c.getString(3).toString());
							hashmap.put("tuesday", c.getString(4).toString());
							hashmap.put("wednesday", c.getString(5).toString());
							hashmap.put("thursday", c.getString(6).toString());
							hashmap.put("friday", c.getString(7).toString());
							hashmap.put("saturday", c.getString(8).toString());
							hashmap.put("sunday", c.getString(9).toString());
							c.moveToNext();	
							strlist.add(hashmap);
						}
					}else if(tablename.equals("additionalinfo"))
					{
						for(int i=0 ; i<c.getCount(); i++)
						{
							hashmap = new HashMap<String, String>();
					
							c.moveToNext();	
							strlist.add(hashmap);
						}
					}else
					{
						for(int i=0 ; i<c.getCount(); i++)
						{
							hashmap = new HashMap<String, String>();
							// Staff maps include the id but leave out parent_basicconfig at
							// position 1.
							hashmap.put("id", c.getString(0).toString());
							hashmap.put("type", c.getString(2).toString());
							hashmap.put("name", c.getString(3).toString());
							hashmap.put("position", c.getString(4).toString());
							hashmap.put("email", c.getString(5).toString());
							hashmap.put("phone", c.getString(6).toString());
							hashmap.put("staffimage", c.getString(7).toString());
							c.moveToNext();	
							strlist.add(hashmap);
						}
					}
				}
				c.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return strlist;
	}
	
	/**
	 * Builds the path by joining databasePath and databaseName and asks the file system whether
	 * that file exists.
	 */
	private boolean databaseExists() {

		File dbFile = new File(databasePath + databaseName);
		return dbFile.exists();
	}

	/**
	 * Returns one dealer setting chosen by a case-insensitive key: "PRIVACY" reads
	 * privacypolicyurl from basicinfo, and only the first row's value is used. sales_no and
	 * dealer_contact_no both read mainSalesNum. An unknown key leaves the cursor null and returns
	 * null, and so does an empty table.
	 */
	public static String getDealerSetting(String data)
	{
		try {
			Cursor c = null;
			if(data.equalsIgnoreCase("privacy"))
			{
				 c = database.query("basicinfo", new String[]{"privacypolicyurl"}, null, null, null, null, null);
			}else if(data.equalsIgnoreCase("collision_no"))
			{
				 c = database.query("additionalinfo", new String[]{"collissioncenterphone"}, null, null, null, null, null);
			}else if(data.equalsIgnoreCase("collision_email"))
			{
				 c = database.query("additionalinfo", new String[]{"collissioncenteremail"}, null, null, null, null, null);
			}else if(data.equalsIgnoreCase("fb_url"))
			{
				 c = database.query("additionalinfo", new String[]{"facebookurl"}, null, null, null, null, null);
			}else if(data.equalsIgnoreCase("twitter_url"))
			{
				 c = database.query("additionalinfo", new String[]{"twitterurl"}, null, null, null, null, null);
			}else if(data.equalsIgnoreCase("service_no"))
			{
				 c = database.query("basicinfo", new String[]{"mainServiceNum"}, null, null, null, null, null);
			}else if(data.equalsIgnoreCase("sales_no"))
			{
				 c = database.query("basicinfo", new String[]{"mainSalesNum"}, null, null, null, null, null);
			}else if(data.equalsIgnoreCase("dealer_website"))
			{
				 c = database.query("basicinfo", new String[]{"website"}, null, null, null, null, null);
			}else if(data.equalsIgnoreCase("dealer_address"))
			{
				 c = database.query("basicinfo", new String[]{"physicalAddress"}, null, null, null, null, null);
			}else if(data.equalsIgnoreCase("dealer_contact_no"))
			{
				 c = database.query("basicinfo", new String[]{"mainSalesNum"}, null, null, null, null, null);
			}
			if(c != null)
			{
				c.moveToFirst();
				if(c.getCount() > 0)
				{
					// A NULL value makes toString throw; the catch prints the error and null is
					// returned.
					data = c.getString(0).toString();
					return data;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
}
