package com.dalnenex.inkworks.data

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import com.dalnenex.inkworks.R
import com.dalnenex.inkworks.api.models.response.Address
import com.dalnenex.inkworks.api.models.response.Patient
import com.dalnenex.inkworks.connect.SecurityModule.Encryption
import com.dalnenex.inkworks.constants.NumberConstants
import com.dalnenex.inkworks.data.table.UsersPatientModel
import com.dalnenex.inkworks.util.BaseLogger
import javax.crypto.Cipher

/**
 * * A class used as database interaction for performing operations such as get/store patients for an user
 * * @param context a working Context
 * * @see InkworksDatabaseHelper
 */
class UserPatientsDataSource(private val context: Context) {
    /**
     * Null until open is called; every query below returns an empty result when it is still null.
     */
    private var database: SQLiteDatabase? = null
    private val databaseHelper: InkworksDatabaseHelper = InkworksDatabaseHelper(context)
    /**
     * Touch and make sure there is a database either existing or creating
     * @param writable specify if an action performed will require write access
     */
    @Throws(SQLiteException::class)
    fun open(writable: Boolean) {
        database = if (writable) {
            databaseHelper.writableDatabase
        } else {
            databaseHelper.readableDatabase
        }
    }

    /**
     * Closing DB connection
     */
    fun close() {
        // Closes through the helper; database still holds the old reference, so open must be
        // called again before reuse.
        databaseHelper.close()
    }

    /**
     * Create a new table entry of type UsersPatientModel for data insertion
     * @param item an existing Patient object
     * @param userName a username the patient belongs to
     * @returns UsersPatientModel in case if needed a learning from the object after
     * @see UsersPatientModel
     */
    fun createPatient(item: Patient, userName: String): UsersPatientModel {
        val usersPatientModel = UsersPatientModel()
        // Without an open database nothing is inserted and the returned model keeps its default
        // index.
        val database = this.database ?: return usersPatientModel
        usersPatientModel.patient = item
        usersPatientModel.username = userName
        val values = getContentValues(usersPatientModel)
        // insert returns the new row id, or -1 on failure, which equals UNDEFINED_LONG_VALUE.
        usersPatientModel.databaseIndex = database.insert(TAG, null, values)
        return usersPatientModel
    }

    /**
     * Order must match the reads in cursorToPatient, which go by position, not by name.
     */
    val allColumns = arrayOf("_id", "patient_key", "patient_first_name", "patient_last_name",
            "patient_nhs_number", "patient_gender", "patient_date_of_birth", "patient_address",
            "patient_second_address", "patient_third_address", "patient_city", "patient_county",
            "patient_postcode", "patient_country", "patient_gp", "patient_user")
    /**
     * Receives a list of patients for a specified username
     * @param username a username
     * @returns List<Patient> with patients
     * @see UsersPatientModel
     */
    fun getUserPatientsList(username: String): List<Patient> {
        val database = this.database ?: return arrayListOf()
        var cursor: Cursor? = null
        val patientsList = ArrayList<Patient>()
        try {
            val key = context.getString(R.string.key)
            // Stored usernames are encrypted, so the lookup value is encrypted the same way to
            // match; this assumes the encryption gives the same output for the same input.
            val encryptedUsername = Encryption.convertData(username, key, Cipher.ENCRYPT_MODE, true)
            cursor = database.query(TAG, allColumns, "patient_user = ?", arrayOf(encryptedUsername), null,
                    null, null)
            // Walking from last to first returns patients newest-inserted first by cursor order;
            // an empty cursor is already before first, so the loop is skipped.
            cursor.moveToLast()
            while (!cursor.isBeforeFirst) {
                val patient = cursorToPatient(cursor)
                patientsList.add(patient.patient)
                cursor.moveToPrevious()
            }
        } catch (e: Exception) {
            BaseLogger.logDebugMessage(TAG, e.message)
        } finally {
            cursor?.close()
        }
        return patientsList
    }

    /**
     * * Remove all patients of an user. <br></br>
     * * Leave user's data intact
     * @param username a username
     * @returns int number of deleted rows
     */
    fun removePatientsForUser(username: String): Int {
        val database = this.database ?: return 0
        // Returns 0 both when nothing matched and when the call failed.
        return try {
            val key = context.getString(R.string.key)
            val encryptedUsername = Encryption.convertData(username, key, Cipher.ENCRYPT_MODE, true)
            database.delete(TAG,
                    "patient_user = ?",
                    arrayOf(encryptedUsername))
        } catch (e: Exception) {
            BaseLogger.logDebugMessage(TAG, e.message)
            0
        }
    }

    /**
     * * Remove a single patient of an user. <br></br>
     * * Leave user's data intact
     * @param username a username
     * @param patientKey a patient
     * @returns int number of deleted rows
     */
    fun removePatientForUser(username: String, patientKey: Int): Int {
        val database = this.database ?: return 0
        return try {
            val encryptedUsername = Encryption.convertData(username, context.getString(R.string.key), Cipher.ENCRYPT_MODE, true)
            // patientKey is an Int, so concatenating it into the clause cannot inject text; only
            // the username is bound.
            val whereClause = "patient_user = ?" + " AND " +
                    "patient_key" + " = " + patientKey
            database.delete(TAG, whereClause, arrayOf(encryptedUsername))
        } catch (e: Exception) {
            BaseLogger.logDebugMessage(TAG, e.message)
            0
        }

    }


    /**
     * Convert an UsersPatientModel oject to ContentValues for performing insertion processes
     * @param item an UsersPatientModel object
     * @returns ContentValues values object
     * @see ContentValues
     */
    protected fun getContentValues(item: UsersPatientModel): ContentValues {
        val values = ContentValues()
        val patient = item.patient
        // An unset index is left out so SQLite assigns a new _id on insert.
        if (item.databaseIndex != NumberConstants.UNDEFINED_LONG_VALUE) {
            values.put("_id", item.databaseIndex)
        }
        values.put("patient_key", patient.key)
        values.put("patient_first_name", patient.firstName)
        values.put("patient_last_name", patient.lastName)
        values.put("patient_nhs_number", patient.nhsNumber)
        values.put("patient_gender", patient.gender)
        values.put("patient_date_of_birth", patient.dateOfBirth)
        values.put("patient_address", item.patient.address.address)
        values.put("patient_second_address", item.patient.address.addressSecond)
        values.put("patient_third_address", item.patient.address.addressThird)
        values.put("patient_city", item.patient.address.city)
        values.put("patient_county", item.patient.address.county)
        values.put("patient_postcode", item.patient.address.postcode)
        values.put("patient_country", item.patient.address.country)
        values.put("patient_gp", item.patient.gp)
        // The username is encrypted before storage; lookups must encrypt it identically.
        values.put("patient_user",
                Encryption.convertData(item.username,
                context.getString(R.string.key),
                Cipher.ENCRYPT_MODE, true))
        return values
    }

    /**
     * Cursor for converting data to UsersPatientModel for using for entity logic
     * @param c Cursor
     * @returns UsersPatientModel object
     * @see UsersPatientModel
     */
    protected fun cursorToPatient(c: Cursor): UsersPatientModel {
        val usersPatientModel = UsersPatientModel()
        val patient = usersPatientModel.patient
        // Each read advances index, so column 0 is _id and column 15 is patient_user, matching
        // allColumns.
        var index = 0
        usersPatientModel.databaseIndex = c.getLong(index++)
        patient.key = c.getInt(index++)
        patient.firstName = c.getString(index++)
        patient.lastName = c.getString(index++)
        patient.nhsNumber = c.getString(index++)
        patient.gender = c.getString(index++)
        patient.dateOfBirth = c.getString(index++)
        val address = Address()
        address.address = c.getString(index++)
        address.addressSecond = c.getString(index++)
        address.addressThird = c.getString(index++)
        address.city = c.getString(index++)
        address.county = c.getString(index++)
        address.postcode = c.getString(index++)
        address.country = c.getString(index++)
        usersPatientModel.patient.address = address
        usersPatientModel.patient.gp = c.getString(index++)
        // index is not incremented here because this is the last column.
        usersPatientModel.username = Encryption.convertData(c.getString(index),
                context.getString(R.string.key),
                Cipher.DECRYPT_MODE, true)
        return usersPatientModel
    }

    private companion object {
        /**
         * This name is also used as the table name in every query, so changing it changes the
         * table accessed.
         */
        @Deprecated("")
        private const val TAG = "UserPatientsTable"
    }
}
