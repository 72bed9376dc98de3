/*
 * Resolves, creates and caches the app's working folders under one root path, and copies the app
 * database file into and out of subfolders of that root. getDestinyDirPath supplies that root: it
 * returns a static cached path, or reads the path from a private internal file, or falls back to
 * the app's external documents folder, creating it and storing its path in that file. Most other
 * getters append a subfolder name to the root, and some create the folder if it is absent. The
 * bluetooth lookup walks external storage depth-first for a folder that holds files accepted by
 * FilenameFilterPGC and caches the first hit. Callers reach it through the lazily created
 * singleton from getInstance; both path caches are static, so a resolved path is reused for the
 * rest of the process.
 */
package com.dalnenex.inkworks.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.dalnenex.inkworks.core.ErrorNotifier;
import com.dalnenex.inkworks.exceptions.PlatformNotSupportedException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.Vector;

//this class constructor is private and we will get its instance by calling the
//getIntance method
public class FileSystemAPI {

	public static final String ANDROID_DIR_PATH = "/Android/data/";
	public static final String DESTINY_PACKAGE = "com.dalnenex.inkworks";

	/**
	 * File Name where we store Destiny Directory path on the Internal Memory Path
	 */
	String INTERNAL_DESTINY_FILENAME = "destinydirfile.txt";

	/**
	 * Preference File Name
	 */
	public static String INTERNAL_OBEX_FILENAME = "obex.txt";

	/**
	 * Photo file Name
	 */
	public static String INTERNAL_ATTACH_PHOTO_FILENAME = "attachphotofile.txt";

	/**
	 * Preference File Name
	 */
	public static String INTERNAL_GPS_FILENAME = "gps.txt";

	/**
	 * Neither directory search descends into a folder with this name, compared ignoring case.
	 */
	private static final String destinyDirName = "destiny";
	/**
	 * A folder counts as the bluetooth folder if its name equals this ignoring case or starts with
	 * it exactly, so "Bluetooth" and "bluetooth_old" match but "BT" does not.
	 */
	private static final String bluetoothDirName = "bluetooth";
	private static final String previewsDirName = "previews";
	private static final String resourceDirName = "resources";

	private static final String formPhotoDirName = "formPhotos";

	private static final String formsDescDir = "formdesc";
	private static final String formsDataDir = "formdata";

	/**
	 * Used only when the OBEX setting is on; otherwise incoming files are looked for in the
	 * bluetooth folder.
	 */
	private static final String incomingPGCDirName = "incomingpgc";
	private static final String downloadDirName = "downloads";

	/**
	 * Subfolders of the root that hold the database backup copy and a database file waiting to be
	 * imported.
	 */
	private static final String databaseBackupDirName = "database";
	private static final String databaseImportDirName = "dbImport";
	private static final String penDataDirName = "pendata";

	/**
	 * Builds root + "database" with appendFileSeparatorToPath applied to both the root and the
	 * result, because backupDatabase appends the database file name straight onto it; any failure
	 * to resolve the root, including PlatformNotSupportedException, yields null.
	 */
	public String getDatabaseBackupPath(Context ctx)
	{
		try {
			return FileTools.appendFileSeparatorToPath(FileTools.appendFileSeparatorToPath(getDestinyDirPath(ctx)) + databaseBackupDirName);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Same shape as the backup path but ending in the import folder; tryImportDatabase treats null
	 * as nothing to import.
	 */
	public String getDatbaseImportPath(Context ctx)
	{
		try {
			return FileTools.appendFileSeparatorToPath(FileTools.appendFileSeparatorToPath(getDestinyDirPath(ctx)) + databaseImportDirName);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Copies the app's database file into the backup folder in 1 KB chunks, replacing any earlier
	 * backup of the same name; returns false when the root cannot be resolved, the database file
	 * is absent, or any I/O step throws.
	 */
	public Boolean backupDatabase(Context ctx)
	{
		File file = null;
		// If the root cannot be resolved this path is null and the backup is reported as not done.
		String databasePath = getDatabaseBackupPath(ctx);
		if (databasePath == null)
		{
			return false;
		}
		file = new File(databasePath);
		if (!file.exists())
		{
			// mkdir creates only the last level; the root above it was already created by
			// getDestinyDirPath. A failed mkdir is not checked here and shows up as an exception
			// when the output stream is opened.
			file.mkdir();
		}

		// Fixed absolute path of the app's private database file; both the backup and the import
		// use it.
		file = new File("/data/data/com.dalnenex.inkworks/databases/inkworks.db");
		if (!file.exists())
		{
			return false;
		}

		try
		{
			FileInputStream fin = new FileInputStream(file);

			String newPath = databasePath + "inkworks.db";
			OutputStream output = new FileOutputStream(newPath);
			byte data[] = new byte[1024];
			int count;

			while ((count = fin.read(data)) > 0)
			{
				output.write(data, 0, count);
			}
			// close streams
			output.flush();
			output.close();
			fin.close();
			return true;
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Imports only when both the import folder and an inkworks.db inside it exist; otherwise
	 * returns false and leaves the current database alone. On success the existing database is
	 * replaced by the imported copy.
	 */
	public Boolean tryImportDatabase(Context ctx)
	{
		try
		{
			File file = null;
			String databasePath = getDatbaseImportPath(ctx);
			if (databasePath == null)
			{
				return false;
			}
			File importDir = new File(databasePath);
			if (!importDir.exists())
			{
				return false;
			}

			String newPath = databasePath + "inkworks.db";
			file = new File(newPath);
			if (!file.exists())
			{
				return false;
			}

			File oldDb = new File("/data/data/com.dalnenex.inkworks/databases/inkworks.db");
			if (oldDb.exists())
			{
				oldDb.delete();
			}
			FileInputStream fin = new FileInputStream(file);

			OutputStream output = new FileOutputStream("/data/data/com.dalnenex.inkworks/databases/inkworks.db");
			byte data[] = new byte[1024];
			int count;

			while ((count = fin.read(data)) > 0)
			{
				output.write(data, 0, count);
			}
			// close streams
			output.flush();
			output.close();
			fin.close();

			// Removing the imported file makes the next call return false at the existence check,
			// so a dropped-in database is imported once.
			file.delete();
			// File.delete removes a directory only when it is empty, so any other files left in
			// the import folder keep it in place.
			importDir.delete();
			return true;
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return false;

	}

	private static String TAG = FileSystemAPI.class.getName();

	/**
	 * Single instance created on the first getInstance call.
	 */
	static FileSystemAPI fileSystem;

	/**
	 * Empty string means not yet resolved. Only a successful search fills it, so while no folder
	 * is found every call searches the whole of external storage again.
	 */
	private static String bluetoothDirPath = "";

	/**
	 * Filled by getDestinyDirPath from the stored file or from the newly created folder; empty
	 * means not yet resolved.
	 */
	private static String destinyDirPath = "";

	private FileSystemAPI() {
	}

	public static FileSystemAPI getInstance() {
		if (fileSystem == null) {
			fileSystem = new FileSystemAPI();
		}
		return fileSystem;
	}

	/**
	 * When the OBEX setting equals "on" ignoring case, returns root/incomingpgc/, creating it if
	 * needed. Any other value falls back to the bluetooth folder search, which can return null.
	 */
	public String getIncomingPGCDirectory(Context ctx) throws PlatformNotSupportedException {
		if(FileTools.getOBEXFileValue(ctx).equalsIgnoreCase("on")) {
			StringBuilder incomingPGCDir = new StringBuilder();
			incomingPGCDir.append(FileTools.appendFileSeparatorToPath(getDestinyDirPath(ctx)));
			incomingPGCDir.append(incomingPGCDirName);
			String incomingPGCDirPath = FileTools.appendFileSeparatorToPath(incomingPGCDir.toString());
			Log.d(TAG, "Incoming PGC Dir Path: " + incomingPGCDirPath);

			File incomingPGCFile = new File(incomingPGCDirPath);
			if (!incomingPGCFile.exists()) {
				Log.d(TAG, "Creating Incoming PGC Direcotry: " + incomingPGCDirPath);
				incomingPGCFile.mkdirs();
			}
			return incomingPGCDirPath;
		}
		return getBluetoothDirectory();
	}

	/**
	 * Returns root/formdesc/ and tries to create it; the mkdirs result is only logged, so the path
	 * is returned even if creation failed.
	 */
	public String getEFormParentDir(Context ctx) throws PlatformNotSupportedException {

		StringBuilder formDescDir = new StringBuilder();
		formDescDir.append(FileTools.appendFileSeparatorToPath(getDestinyDirPath(ctx)));
		formDescDir.append(formsDescDir);
		String formDescDirPath = FileTools.appendFileSeparatorToPath(formDescDir.toString());

		// Create the Form Desc Dir if not already Present
		File formDescFile = new File(formDescDirPath);
		if (!formDescFile.exists()) {
			Log.d(TAG, "Creating Forms Desc Direcotry: " + formDescDirPath);
			boolean ret = formDescFile.mkdirs();

			Log.d(TAG, "Directory Created ?: " + ret);
		}
		return formDescDirPath;
	}

	/**
	 * Same as the form description folder but for formdata; creation failure is likewise only
	 * logged.
	 */
	public String getEFormDataDir(Context ctx) throws PlatformNotSupportedException {
		StringBuilder formDataDir = new StringBuilder();
		formDataDir.append(FileTools.appendFileSeparatorToPath(getDestinyDirPath(ctx)));
		formDataDir.append(formsDataDir);

		String formDataDirPath = FileTools.appendFileSeparatorToPath(formDataDir.toString());

		Log.d(TAG, "Forms Data Dir Path: " + formDataDirPath);

		// Create the Form Data Directory if not already Present
		File formsDataFile = new File(formDataDirPath);
		if (!formsDataFile.exists()) {
			Log.d(TAG, "Creating Forms Data Direcotry: " + formDataDirPath);
			boolean ret = formsDataFile.mkdirs();

			Log.d(TAG, "Directory Created ?: " + ret);
		}
		return formDataDirPath;
	}

	/**
	 * Appends the previews name to the root and passes the result through the separator helper;
	 * unlike the form folders, nothing is created here. Returns null if the root cannot be
	 * resolved.
	 */
	public String getPreviewsDirPath(Context ctx) {
		try {
			return FileTools.appendFileSeparatorToPath(getDestinyDirPath(ctx) + previewsDirName);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Form description folder plus a fixed image name. Only the formdesc parent is created,
	 * through getEFormParentDir, not the form's own subfolder. Any exception yields null even
	 * though the signature declares one.
	 */
	public String getPreviewImagePath(Context ctx, String formName) throws PlatformNotSupportedException {
		try {
			return getEFormDescDirectory(ctx, formName) + "ApplicationPreview001.jpg";
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns true when the folder was missing and mkdirs was attempted (its result is not
	 * checked) and false when it already existed, so false does not mean failure.
	 */
	public Boolean createFormFolder(String formPhotoFolder)
	{
		File folder = new File(formPhotoFolder);
		if (!folder.exists())
		{
			folder.mkdirs();
			return true;
		}
		return false;
	}

	/**
	 * Gives EForm Description Directory
	 */
	public String getEFormDescDirectory(Context ctx, String formName) throws PlatformNotSupportedException {
		// Gives root/formdesc/<formName>/; formName is used as given, and only the parent folder
		// is created.
		String formDescDir = getEFormParentDir(ctx);
		formDescDir += formName;
		return FileTools.appendFileSeparatorToPath(formDescDir);
	}

	/**
	 * Returns the cached path if set; otherwise searches from the external storage root and caches
	 * the result only when a folder is found.
	 */
	public String getBluetoothDirectory() {

		if ((bluetoothDirPath != null) && (!bluetoothDirPath.equals(""))) {
			return bluetoothDirPath;
		}

		File dir = Environment.getExternalStorageDirectory();
		Log.d(TAG, " External Storage Root is: " + dir.getPath());

		Log.d(TAG, " Searhing for Bluetooth Directory...");
		File btDir = searchBluetoothDir(dir);
		if (btDir == null) {
			Log.d(TAG, "Cannot find the bluetooth directory on the external storage WITH PGC FILES...");
			return null;
		} else {
			bluetoothDirPath = btDir.getPath();
			Log.d(TAG, " Bluetooh directory is found at: " + bluetoothDirPath);
			return bluetoothDirPath;
		}
	}

	/**
	 * The photo folder sits directly under the root, named by formId (not under formdesc), and is
	 * created if missing; null if the root cannot be resolved.
	 */
	public String getFormPhotoFolder(Context ctx, String formId)
	{
		try
		{
			String destinyFolder = FileTools.appendFileSeparatorToPath(getDestinyDirPath(ctx));

			String formPhotoFolder = FileTools.appendFileSeparatorToPath(destinyFolder + formId);
			createFormFolder(formPhotoFolder);
			return formPhotoFolder;
		}
		catch (Exception e)
		{
			e.printStackTrace();

		}
		return null;
	}
	/**
	 * Returns a File for <photo folder>/<guid>.jpg without creating the file itself, so the caller
	 * writes it; null only when the folder lookup fails.
	 */
	public File newFormPhoto(Context ctx, String formId, UUID guid)
	{
		String formPhotoPath = "";
		String folder = getFormPhotoFolder(ctx, formId);
		if (folder == null)
			return null;
		formPhotoPath = folder + guid.toString() + ".jpg";
		File file = new File(formPhotoPath);
		return file;
	}

	public String getDestinyDirPath(Context ctx) throws PlatformNotSupportedException
	{
		if ((destinyDirPath != null) && (!destinyDirPath.equals(""))) {
			return destinyDirPath;
		}

		FileInputStream fin = null;
		FileOutputStream fout = null;

		try {
			// The stored path is read whole, sized from the channel, and decoded with the platform
			// default charset.
			if (isInternalFileExists(ctx,INTERNAL_DESTINY_FILENAME)) {
				fin =ctx.openFileInput(INTERNAL_DESTINY_FILENAME);
				int size = (int) fin.getChannel().size();
				byte[] buff = new byte[size];
				fin.read(buff, 0, size);
				destinyDirPath = new String(buff);

				Log.d(TAG, " Destiny directory path read from the internal path is: " + destinyDirPath);
				return destinyDirPath;
			}

			Log.d(TAG, "Internal file doesnt exists so we will create the destiny dir and will store in the internal file.");

			// App-specific documents folder on external storage, used when no path has been stored
			// yet.
			File dir = ctx.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);

			if (!dir.exists()) {
				Log.d(TAG, " Creating destiny Directory at: " + dir.getPath());
				boolean ret = dir.mkdirs();
				// A failed creation is reported through ErrorNotifier before throwing; the catch
				// below then throws a fresh PlatformNotSupportedException in its place.
				if (!ret) {
					ErrorNotifier.appendErrorMessage(" Destinys Directory Couldnt be created....at : " + dir.getPath());
					Log.d(TAG, " Destinys Directory Couldnt be created....at : " + dir.getPath());
					throw new PlatformNotSupportedException();
				}
			}
			destinyDirPath = dir.getPath();
			// Storing the path means later process starts read it back from this file instead of
			// asking the platform again.
			fout = ctx.openFileOutput(INTERNAL_DESTINY_FILENAME,Context.MODE_PRIVATE);
			fout.write(destinyDirPath.getBytes());
			fout.flush();

			return destinyDirPath;
		} catch (Exception e) {
			Log.e(TAG, " Exception occurred while getting Destinys root directory: " + e.toString(), e);
			throw new PlatformNotSupportedException();
		} finally {
			if (fin != null) {
				try {
					fin.close();
				} catch (Exception ex) {

				}
			}

			if (fout != null) {
				try {
					fout.close();
				} catch (Exception ex) {

				}
			}

		}
	}

	/**
	 * Joins root, the resource name and File.separatorChar directly, creating the folder when
	 * absent; returns null if mkdirs fails, or the path when the folder already exists.
	 */
	public String getResourceDirPath(Context ctx) throws PlatformNotSupportedException {
		// /First try to find if we have created the folder already or not.
		String ret = getDestinyDirPath(ctx) + File.separatorChar + resourceDirName
				+ File.separatorChar;

		File file = new File(ret);
		// The file specified does not exists on the external storage so
		// let's create it.
		if (!file.exists()) {
			if (file.mkdirs() == false) {
				ret = null;
			}
		}
		return ret;
	}

	/**
	 * Reads a private internal file whole as a default-charset string; returns null when the file
	 * is absent or any read step throws.
	 */
	public String getInternalFileData(Context ctx,String filename) {
		FileInputStream fin = null;

		try {
			// Check if the file exist or not ?? if its not exists then we return null and
			// we know that we have to create the folder and the dir.
			if (!isInternalFileExists(ctx,filename)) {
				Log.d(TAG, " Internal File DOESNOT Exists that is why returning null");
				return null;
			} else {
				fin =ctx.openFileInput(filename);

				int size = (int) fin.getChannel().size();
				byte[] buff = new byte[size];
				fin.read(buff, 0, size);
				String retData = new String(buff);

				Log.d(TAG, " Data read from the internal file " + filename + " is: " + retData);

				return retData;
			}

		} catch (Exception e) {
			Log.e(TAG, " Exception occurred while getting value from file :" + filename + ": " + e.toString(), e);
			return null;
		} finally {
			if (fin != null) {
				try {
					fin.close();
				} catch (Exception ex) {

				}
			}
		}

	}

	// Writes the date to inkworks file
	public void writeInternalFileData(Context ctx,String filename, String data) {
		// MODE_PRIVATE replaces any previous contents. Errors are only logged, so the caller
		// cannot tell whether the write happened.
		FileOutputStream fout = null;
		try {
			fout =ctx.openFileOutput(filename,Context.MODE_PRIVATE);
			fout.write(data.getBytes());
			fout.flush();

			Log.d(TAG, " Data Written Successfully in: " + filename + " Data:" + data);

		} catch (Exception e) {
			Log.e(TAG, " Exception occurred while writing value to internal file: " + filename + "  : " + e.toString(), e);
		} finally {
			if (fout != null) {
				try {
					fout.close();
				} catch (Exception ignore) {
				}
			}
		}

	}
	// Writes the date to inkworks file
		public void writeInternalFileData(Context ctx,String filename, String data, int mode) {
			// Same as the previous write but with the caller's mode; for example
			// Context.MODE_APPEND adds to the end instead of replacing.
			FileOutputStream fout = null;
			try {
				fout =ctx.openFileOutput(filename,mode);
				fout.write(data.getBytes());
				fout.flush();

				Log.d(TAG, " Data Written Successfully in: " + filename + " Data:" + data);

			} catch (Exception e) {
				Log.e(TAG, " Exception occurred while writing value to internal file: " + filename + "  : " + e.toString(), e);
			} finally {
				if (fout != null) {
					try {
						fout.close();
					} catch (Exception ignore) {
					}
				}
			}

		}

	/**
	 * Scans the app's private file list ignoring case; a null list counts as not found.
	 */
	boolean isInternalFileExists(Context ctx,String fileName) {
		String []files = ctx.fileList();
		if(files!=null){//if no files do nothing
			for(String f : files){
				if(f.equalsIgnoreCase(fileName))
					return true;
			}
		}
		return false;
	}

	Vector roots;

	Vector getRoots() {
		return roots;
	}

	// Searches for the bluetooth directory for the specific file.
	File searchBluetoothDir(File dir) {

		// Depth-first search in listFiles order. The first folder matching the bluetooth name ends
		// the search: it is returned if it holds PGC files, otherwise the result of searchPGCDir
		// on it, possibly null, is returned without trying sibling folders. Any exception, such as
		// from an unreadable folder, ends the search with null.
		try {
			File[] files = dir.listFiles();

			Log.d(TAG, "No of files/directories found..." + files.length);
			for (int i = 0; i < files.length; i++) {
				File file = files[i];

				Log.d(TAG, "file/directory.....Name: " + file.getName());

				if (file.isDirectory()) {
					// If file name equals to bluetooth then we have found the
					// bluetooth directory
					// but now we have to check if it contains the PGC files or
					// not.
					// if not then we donot return it and continue to search
					// other directories.

					// Directory should not be Destiny Dir
					if (!file.getName().toLowerCase().equals(getDestinyDirName().toLowerCase())) {
						if (file.getName().equalsIgnoreCase(getBluetoothDirName()) || file.getName().startsWith(getBluetoothDirName())) {
							Log.d(TAG, "BLUETOOTH DIRECTORY FOUND...");
							Log.d(TAG, "GOING TO SEARCH PGC DIRECTORY...");
							// If we find the PGC file within the same bluetooth
							// directory then fine.
							// or else we will search for the PGC file.
							if (containsPGCFile(file))
								return file;
							else
								return searchPGCDir(file);// will search for the
															// pgc file
															// directory.
						} else {
							// Non-matching folders are searched recursively, and the first
							// non-null hit is passed straight up.
							File ret = searchBluetoothDir(file);
							if (ret != null)
								return ret;
						}
					}

				}

			}
		} catch (Exception e) {
		}
		return null; // Didn't find it anywhere.
	}

	// Searches for PGC directory
	File searchPGCDir(File dir) {

		// Checks child folders in order, never dir itself, and returns the first descendant
		// holding a PGC file, checking each child before descending into it; exceptions end the
		// search with null.
		try {
			File[] files = dir.listFiles();

			Log.d(TAG, "No of files/directories found..." + files.length);
			for (int i = 0; i < files.length; i++) {
				File file = files[i];

				Log.d(TAG, "file/directory.....Name: " + file.getName());

				if (file.isDirectory()) {
					// We have to search for PGC Files in it
					if (!file.getName().toLowerCase().equals(getDestinyDirName().toLowerCase())) {
						if (this.containsPGCFile(file)) {
							Log.d(TAG, "PGC DIRECTORY FOUND...");
							return file;
						} else {
							// No PGC files here, so search the subdirectories.
							File ret = searchPGCDir(file);
							if (ret != null)
								return ret;
						}
					}

				}

			}
		} catch (Exception e) {
		}
		return null; // Didn't find it anywhere.
	}

	/**
	 * listFiles gives null when the path is not a readable folder, which counts as no PGC files
	 * here.
	 */
	boolean containsPGCFile(File bluetoothDir) {
		File[] files = bluetoothDir.listFiles(new FilenameFilterPGC());

		if (files != null) {
			if (files.length > 0) {
				Log.d(TAG, "We have found a directory that contains PGC Files: " + bluetoothDir.getPath());
				return true;
			}
		}
		return false;
	}

	/**
	 * This method will delete all the eform desc and data files from the destiny directory
	 * 
	 * @throws PlatformNotSupportedException
	 */
	public void deleteDestinyData(Context ctx) throws PlatformNotSupportedException {
		// getEFormParentDir creates the formdesc folder if it is missing, so it normally exists
		// here; only that tree is deleted, and the formdata folder is not touched by this method.
		String formDir = getEFormParentDir(ctx);
		File dir = new File(formDir);

		// If the directory is not present then we donot have to do anything
		if (dir.exists()) {
			FileTools.deleteDirectory(dir);
		}
	}

	public String getBluetoothDirName() {
		return bluetoothDirName;
	}

	public String getDestinyDirName() {
		return destinyDirName;
	}
}
