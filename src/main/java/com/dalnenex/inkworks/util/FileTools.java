package com.dalnenex.inkworks.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.util.Log;

import com.dalnenex.inkworks.exceptions.PlatformNotSupportedException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Static helpers for locating pen data files, copying streams and files, building V2 file names
 * and reading the stored settings flags.
 */
public class FileTools {

	private static String TAG = "com.dalnenex.inkworks.util.FileTools";
	private static String penDataDirName = "pendata";
	private static int MAX_BUFF_SIZE = (int) (1024 * 1024);
	private static int MIN_BUFF_SIZE = 10 * 1024;

	/**
	 * Function to get array of PGC filenames 
	 * 
	 * @param cntxt - App Context
	 * @return File[] - array of PGC filenames else returns null
	 * @throws PlatformNotSupportedException 
	 */
	public static File[] getPGCFiles(Context cntxt) throws PlatformNotSupportedException 
	{
		File[] pgcFiles = null;		
		String incomingPgsFileLocationPath = FileSystemAPI.getInstance().getIncomingPGCDirectory(cntxt);
		
		// With no incoming directory the result is null rather than an empty array, and listFiles
		// also returns null when the path is not a readable directory.
		if(incomingPgsFileLocationPath != null){
			File root = new File(incomingPgsFileLocationPath);
			FilenameFilterPGC filenameFilter = new FilenameFilterPGC();
			pgcFiles = root.listFiles(filenameFilter);
		}

		return pgcFiles;
	}
	
	/**
	 * Function to get the Pen Data Directory, creating it if it does not exist
	 * 
	 * @param cntxt - App Context
	 * @return File - Pen Data Location if directory is present else return null
	 * @throws PlatformNotSupportedException 
	 */
	public static File getPenDataDir(Context cntxt) throws PlatformNotSupportedException
	{
		File penDataDir = null;
		// The pen data directory is created only when the parent directory already exists;
		// otherwise PlatformNotSupportedException is thrown.
		File destinyDir = new File(FileSystemAPI.getInstance().getDestinyDirPath(cntxt));
		
		if(destinyDir.exists()){
			// The path ends with a separator; File drops it, so the result names the directory
			// itself.
			penDataDir = new File(destinyDir.getPath()+File.separatorChar+penDataDirName+File.separatorChar);
			if(!penDataDir.exists()){
				// If the directory cannot be created PlatformNotSupportedException is thrown below.
				if(!penDataDir.mkdirs()){
					penDataDir = null;
				}
			}
		}
		if (penDataDir == null) throw new PlatformNotSupportedException();
		return  penDataDir;
	}
	
	/**
	 * Utility Function to write the contents of a stream into a file 
	 * 
	 * @param inputStream - Source stream, closed when done
	 * @param oldFileSize - Expected size of the source data
	 * @param toFile - Destination i.e. duplicate file
	 * @param fromFileDescription - Description of the source used in logs
	 * 
	 * @return true if new file was created with the expected size else false
	 */
	
	public static boolean copy(InputStream inputStream, long oldFileSize, File toFile, String fromFileDescription)
	{
		if(inputStream == null || toFile == null || toFile.isDirectory()){
			return false;
		}
		
		FileOutputStream outStream = null;
		boolean fileCopySuccessfull = false;
		
		Log.d(TAG, "From File Size : "+oldFileSize);
		try{
			// Any existing destination is deleted and recreated, so an earlier copy is never
			// appended to.
			if(toFile.exists()){
				Log.d(TAG, " New File already exists so deleting the file...");
				toFile.delete();
				toFile.createNewFile();
			}else{
				toFile.createNewFile();
			}
			Log.d(TAG, " New File created... : "+toFile.getPath());
			
			int length = 0;

			// creating an appropriate sized buffer
			byte[] buffer = getBuffer(oldFileSize);	
	        
			outStream = new FileOutputStream(toFile);
	        // The loop stops when read returns 0 or -1, so an empty buffer ends the copy straight
	        // away.
	        while ((length = inputStream.read(buffer, 0, buffer.length)) > 0) 
	        {
	        	outStream.write(buffer, 0, length);
	        }
	       
	        outStream.flush();
			outStream.close();
			
			Log.d(TAG, "Copied from :"+fromFileDescription+"     To File :"+ toFile.getPath()+"  Name:"+toFile.getName()+"   NEW FILE SIZE: "+toFile.length());
			
			long newFileSize = toFile.length();
			// Success is judged only by comparing the written length with the caller's expected
			// size, so a wrong oldFileSize reports failure even when every byte was copied.
			if(oldFileSize == newFileSize){		
				fileCopySuccessfull = true;
			}
		}catch(Exception e){
			fileCopySuccessfull = false;
			Log.e(TAG, "Exception occurred while creating a copy of the file from:"+fromFileDescription+"  To:"+ toFile.getName()+" Having Path: "+toFile.getPath(),e);
		}finally{
			// The input stream is closed here on every path, so callers must not reuse it after
			// this call.
			try{
				if(inputStream != null){
					inputStream.close();
				}
			}catch(Exception e){
				Log.e(TAG,"Exception occured in the finally block of File Copy function...."+e.toString(),e);
			}
			
			try{
				if(outStream != null){
					outStream.flush();
					outStream.close();
				}
			}catch(Exception e){
				Log.e(TAG,"Exception occured in the finally block of File Copy function...."+e.toString(),e);
			}
		}
		
		return fileCopySuccessfull;
	}
	
	/**
	 * Utility Function to create a duplicate (copy) of a file 
	 * 
	 * @param fromFile - Source File
	 * @param toFile - Destination i.e. duplicate file
	 * 
	 * @return true if new file was created with the source's size else false
	 */
	public static boolean copy(File fromFile, File toFile)
	{
		// A missing source or a directory as destination returns false before any file is touched.
		if(fromFile == null || toFile == null || !fromFile.exists() || toFile.isDirectory()){
			return false;
		}
		
		FileInputStream inputStream = null;
		FileOutputStream outStream = null;
		boolean fileCopySuccessfull = false;
		
		// The length is read before copying and compared afterwards, so a source that changes
		// during the copy reports failure.
		long oldFileSize = fromFile.length();
		Log.d(TAG, "From File Size : "+oldFileSize);
		try{
			if(toFile.exists()){
				Log.d(TAG, " New File already exists so deleting the file...");
				toFile.delete();
				toFile.createNewFile();
			}else{
				toFile.createNewFile();
			}
			Log.d(TAG, " New File created... : "+toFile.getPath());
			
			int length = 0;

			// creating an appropriate sized buffer
			byte[] buffer = getBuffer(fromFile.length());	
	        inputStream = new FileInputStream(fromFile);
	        
			outStream = new FileOutputStream(toFile);
	        while ((length = inputStream.read(buffer, 0, buffer.length)) > 0) 
	        {
	        	outStream.write(buffer, 0, length);
	        }
	       
	        outStream.flush();
			outStream.close();
			
			Log.d(TAG, "File copied from :"+fromFile.getPath()+"     To File :"+ toFile.getPath()+"  Name:"+toFile.getName()+"   NEW FILE SIZE: "+toFile.length());
			
			if(oldFileSize == toFile.length()){		
				fileCopySuccessfull = true;
			}
		}catch(Exception e){
			fileCopySuccessfull = false;
			Log.e(TAG, "Exception occurred while creating a copy of the file from:"+fromFile.getName()+" Having path:"+fromFile.getPath()+"  To:"+ toFile.getName()+" Having Path: "+toFile.getPath(),e);
		}finally{
			try{
				if(inputStream != null){
					inputStream.close();
				}
			}catch(Exception e){
				Log.e(TAG,"Exception occured in the finally block of File Copy function...."+e.toString(),e);
			}
			
			try{
				if(outStream != null){
					outStream.flush();
					outStream.close();
				}
			}catch(Exception e){
				Log.e(TAG,"Exception occured in the finally block of File Copy function...."+e.toString(),e);
			}
		}
		
		return fileCopySuccessfull;
	}
	
	/**
	 * Utility function to create appropriate sized buffer based on buffer size
	 * 
	 * @param fileSize - Size of file
	 * @return byte[] - returns an array of bytes of appropriate size
	 */
	public static byte[] getBuffer(long fileSize){
		// Sizes from 10 KB up to 250 KB keep the 10 KB buffer; from 250 KB (25 times the minimum)
		// the buffer grows to the whole file, capped at 1 MB. A 300 KB file gets a 300 KB buffer
		// and a 5 MB file gets 1 MB.
		int buffSize = MIN_BUFF_SIZE;
		// A file under 10 KB gets a buffer of exactly its size, so a zero length gives an empty
		// buffer and the copy loop reads nothing.
		if(fileSize < MIN_BUFF_SIZE){
			buffSize = (int) fileSize;
		}else if((fileSize/MIN_BUFF_SIZE) >= 25){
			buffSize = (fileSize < MAX_BUFF_SIZE) ? (int) fileSize : MAX_BUFF_SIZE;
		}
		
		Log.d(TAG, "Buffer Size is set to be: "+ buffSize);
		return new byte[buffSize];
	}
	
	
	/**
	 * Reads until the array is full or the stream ends, as a single read may return fewer bytes
	 * than asked.
	 */
	private static void readFully(InputStream inputStream, byte[] data) throws IOException {
		int offset = 0, count;
		while (offset < data.length && (count = inputStream.read(data, offset, data.length - offset)) > 0) {
			offset += count;
		}
	}

	public static String appendFileSeparatorToPath(String path){
		if(path == null){
			return null;
		}
		// A separator is added only when missing, so calling this twice gives the same path.
		if(!path.endsWith(""+File.separatorChar)){
			path = path + File.separatorChar;
		}
		return path;
	}
	
	/**
	 * Returns the attach photo file in the pen data directory, named
	 * with the V2 scheme using the "AttachPhoto" field and form index 1
	 * 
	 * @param context - application context 
	 * @param pgcFileName - file for which photo is being attached
	 * @param paperTypeIndex - number of the attached photo
	 * @return photo file
	 * @throws PlatformNotSupportedException 
	 */
	
	@Deprecated
	public static File getAttachPhotoFile(Context context, String pgcFileName, int paperTypeIndex)
	throws PlatformNotSupportedException
	{
		String fileNamePrefix = getV2AttachPhotoFileName(context, pgcFileName, "", "AttachPhoto", 1, paperTypeIndex);
		
		File PenDataDir = getPenDataDir(context);
		
		// Uses an empty pen id, so the name takes the form V2_<name>_ followed by the photo suffix
		// unless the name already starts with V2.
		File imageFile  = new File(appendFileSeparatorToPath(PenDataDir.getPath())+fileNamePrefix);
		Log.d(TAG, "Attach Photo filename is :"+imageFile.getPath());
		return imageFile;
	}
	
	public static File getV2AttachPhotoFile(Context context, String pgcFileName, String penID, String field, int fieldIndex, int paperTypeIndex)
	throws PlatformNotSupportedException
	{
		String fileNamePrefix = getV2AttachPhotoFileName(context, pgcFileName, penID, field, fieldIndex, paperTypeIndex);
		
		File PenDataDir = getPenDataDir(context);
		
		File imageFile  = new File(appendFileSeparatorToPath(PenDataDir.getPath())+fileNamePrefix);
		Log.d(TAG, "Attach Photo filename is :"+imageFile.getPath());
		return imageFile;
	}
	
	
	public static String getV2AttachPhotoFileName(Context context, String pgcFileName, String penID, String fieldName, int fieldIndex, int paperTypeIndex)
	throws PlatformNotSupportedException
	{
		// Example: "abc.pgc", pen "12-34", field "Sign", paper 2, field 3 gives
		// V2_abc_12_34_Sign_2_3.jpg.
		String fileNamePrefix = getV2FileNamePrefix(pgcFileName, penID)+"_"+fieldName+"_"+paperTypeIndex+"_"+fieldIndex + ".jpg"; 
		
		Log.d(TAG, "V2 Attach Photo filename is :"+fileNamePrefix);
		return fileNamePrefix;
	}
	
	public static String getV2PGCFileName(Context context, String pgcFileName, String penId)
	throws PlatformNotSupportedException
	{
		String fileNamePrefix = getV2FileNamePrefix(pgcFileName, penId)+ ".pgs"; 
		
		Log.d(TAG, "Attach Photo filename is :"+fileNamePrefix);
		return fileNamePrefix;
	}
	
	
	public static String getFileNamePrefix(String pgcFileName){
		// Only the first matching extension is cut, and indexOf finds its first occurrence, so
		// "a.pgc.pgc" becomes "a".
		if(pgcFileName.endsWith(".pgc")){
			pgcFileName = pgcFileName.substring(0, pgcFileName.indexOf(".pgc"));
		}else if(pgcFileName.endsWith(".pgs")){
			pgcFileName = pgcFileName.substring(0, pgcFileName.indexOf(".pgs"));
		}
		
		return pgcFileName;
	}
	
	public static String getV2FileNamePrefix(String pgcFileName, String penId){
		if(pgcFileName.endsWith(".pgc")){
			pgcFileName = pgcFileName.substring(0, pgcFileName.indexOf(".pgc"));
		}else if(pgcFileName.endsWith(".pgs")){
			pgcFileName = pgcFileName.substring(0, pgcFileName.indexOf(".pgs"));
		}
		
		// Names already starting with V2 are kept as they are, so the pen id is never added twice.
		if(pgcFileName != null && pgcFileName.startsWith("V2")){
			return pgcFileName;
		}
		
		// Dashes in the pen id become underscores; a null pen id throws here.
		return("V2" + "_" + pgcFileName + "_" + penId.replace("-", "_"));
	}
	
	
	/**
	 * Function to return V2 form Ver file
	 * 
	 * @param context - Application Context
	 * @param pgcFileName - PGC which is processed in current session
	 * @param formIndex - index of the form for which ver file is required
	 * @param penId - Pen Id
	 * @return ver file of the form
	 * @throws PlatformNotSupportedException 
	 */
	public static File getV2VerFile(Context context, String pgcFileName, int formIndex, String penId) 
	throws PlatformNotSupportedException
	{		
		// Example: "abc.pgs", form 4, pen "p-1" gives V2_abc_p_1_4.ver.
		String verFileName = getV2FileNamePrefix(pgcFileName, penId) + "_" +formIndex+ "." + FileTypes.VER_FILE_EXTENSION;
		File penDataDir = getPenDataDir(context);
		File verFile = new File(appendFileSeparatorToPath(penDataDir.getPath())+verFileName);			
		Log.d(TAG ,"Ver Filename is :"+verFile.getPath());

		return verFile;
	}
	
	/**
	 * Function to return Ver file
	 * 
	 * @param context - Application Context
	 * @param pgcFileName - PGC which is processed in current session
	 * @return ver file related to the given pgcFileName 
	 * @throws PlatformNotSupportedException 
	 */
	public static File getVerFile(Context context, String pgcFileName) 
	throws PlatformNotSupportedException
	{		
		String verFileName = getFileNamePrefix(pgcFileName) + "." + FileTypes.VER_FILE_EXTENSION;
		File penDataDir = getPenDataDir(context);
		File verFile = new File(appendFileSeparatorToPath(penDataDir.getPath())+verFileName);			
		Log.d(TAG ,"Ver Filename is :"+verFile.getPath());

		return verFile;
	}
	
	/**
	 * Utility function to get UTF-16 data from a stream into a String variable
	 * 
	 * @param inputStream - stream of any file having RAW data, closed when done
	 * @return String - data in the stream of the file being read, null on error
	 */
	public static String getData(InputStream inputStream, long oldFileSize, String fromFileDescription)
	{
		String dataFromFile = null;
		// A null stream is only logged; the read below then throws and null is returned.
		if(inputStream == null){
			Log.e(TAG, " InputStream is null CANNOT READ data: "+fromFileDescription);
		}
		
		try{
			// The whole expected size is read, with the cast to int limiting it to 2
			// GB.
			int size = (int) oldFileSize;
			byte[] buffer = new byte[size];

			// Any rest that the stream doesn't fill stays zero and is decoded anyway.
			readFully(inputStream, buffer);
			// The bytes are decoded as UTF-16, so a byte order mark decides the byte order.
			dataFromFile = new String(buffer, "UTF-16");
		}catch(Exception e){
			dataFromFile = null;
			Log.e(TAG, " Exception occurred while reading data from: "+fromFileDescription,e);
		}finally{
			try{
				if(inputStream != null){
					inputStream.close();
				}
			}catch(Exception e){
				Log.d(TAG, "Exception occured in the finally block of File getData method...."+e.toString(),e);
			}
		}
		
		return dataFromFile;
	}
	
	/**
	 * Utility function to get data from a stream into a byte array
	 * 
	 * @param inputStream - stream of any file having RAW data, closed when done
	 * @return byte[] - data in the stream of the file being read, null on error
	 */
	public static byte[] getBytes(InputStream inputStream, long oldFileSize, String fromFileDescription)
	{
		byte[] dataFromFile = null;
		if(inputStream == null){
			Log.e(TAG, " InputStream is null CANNOT READ data: "+fromFileDescription);
		}
		
		try{
			int size = (int) oldFileSize;
			dataFromFile = new byte[size];

			readFully(inputStream, dataFromFile);
		}catch(Exception e){
			dataFromFile = null;
			Log.e(TAG, " Exception occurred while reading data from: "+fromFileDescription,e);
		}finally{
			try{
				if(inputStream != null){
					inputStream.close();
				}
			}catch(Exception e){
				Log.d(TAG, "Exception occured in the finally block of File getData method...."+e.toString(),e);
			}
		}
		
		return dataFromFile;
	}
	
	public static byte[] getBytes(File file) 
	{
		byte[] dataFromFile = null;
		FileInputStream inputStream = null;

		// A missing file returns null, while a read error also returns null after logging.
		if(!file.exists()) {
			return null;
		}

		try{
			inputStream = new FileInputStream(file);
			int size = (int) file.length();
			dataFromFile = new byte[size];

			inputStream.read(dataFromFile, 0, size);
		}catch(Exception e){
			Log.e(TAG, " Exception occurred while reading file data: "+file.getPath(),e);
			return null;
		}finally{
			try{
				if(inputStream != null){
					inputStream.close();
				}
			} catch(IOException e) {
				e.printStackTrace();
			}

		}
		return dataFromFile;
	}	
	
	/**
	 * Function to read Attach Photo status from internal file
	 * 
	 * @param ctxt - application context
	 * @return the status read from internal file, "false" if not yet set
	 */
	public static String getAttachPhotoFileValue(Context ctxt){
		String attachPhoto = null;
		FileSystemAPI fsAPI = FileSystemAPI.getInstance();
		// A missing value is written back as "false", so later reads find it set.
		attachPhoto = fsAPI.getInternalFileData(ctxt, FileSystemAPI.INTERNAL_ATTACH_PHOTO_FILENAME);
		if(attachPhoto == null){
			Log.d(TAG, " Data from Attach Photo file is null so writing the by default value in the attach phot file.");
			fsAPI.writeInternalFileData(ctxt, FileSystemAPI.INTERNAL_ATTACH_PHOTO_FILENAME, "false");
			attachPhoto = "false";
		}
		return attachPhoto;		
	}
	
	/**
	 * Function to read GPS status from internal file
	 * 
	 * @param ctxt - application context
	 * @return the status read from internal file, "false" if not yet set
	 */
	public static String getGPSFileValue(Context ctxt){
		String GPS = null;
		FileSystemAPI fsAPI = FileSystemAPI.getInstance();
		GPS = fsAPI.getInternalFileData(ctxt, FileSystemAPI.INTERNAL_GPS_FILENAME);
		if(GPS == null){
			Log.d(TAG, " Data from gps file is null so writing the by default value in the gps file.");
			fsAPI.writeInternalFileData(ctxt, FileSystemAPI.INTERNAL_GPS_FILENAME, "false");
			GPS = "false";
		}
		return GPS;		
	}
	
	/**
	 * Function to read OBEX status from internal file
	 * 
	 * @param ctxt - application context
	 * @return the status read from internal file, "off" if not yet set
	 */
	public static String getOBEXFileValue(Context ctxt){
		String OBEX = null;
		FileSystemAPI fsAPI = FileSystemAPI.getInstance();
		OBEX = fsAPI.getInternalFileData(ctxt, FileSystemAPI.INTERNAL_OBEX_FILENAME);
		// The default stored and returned for OBEX is "off", not "false".
		if(OBEX == null){
			Log.d(TAG, " Data from obex file is null so writing the by default value in the obex file: off");
			fsAPI.writeInternalFileData(ctxt, FileSystemAPI.INTERNAL_OBEX_FILENAME, "off");
			OBEX = "off";
		}
		Log.d(TAG, " OBEX File Value: "+OBEX);
		return OBEX;		
	}
	
	/**
	 * Method to copy resources present under the Asset folder.
	 * 
	 * @param context
	 * @param assetManager
	 * @return true if successfully copied else false
	 */
	public static boolean copyResourcesFromAsset(Context context, AssetManager assetManager){
		InputStream inputStream = null;
		
		boolean allResourcesSuccessfullyCopied = true;
		try{
			String resourcePath = FileSystemAPI.getInstance().getResourceDirPath(context);
			String[] assetList = assetManager.list("");
			
			for(String assetFile : assetList){
				Log.d(TAG, "Asset file :"+assetFile);
				// Only assets ending in .aac are copied, and they are stored under the resource
				// directory with a .res extension.
				if(assetFile.endsWith(".aac")){ // All the resources files to be copied under asset will have an extension of .aac
					AssetFileDescriptor afd = assetManager.openFd(assetFile);
					// copy closes each stream itself; the finally block closes only the last one
					// opened.
					inputStream = assetManager.open(assetFile);
					// The expected size comes from the asset descriptor, which needs the asset to
					// be stored uncompressed or openFd throws and stops the whole loop.
					boolean copyDone = FileTools.copy(inputStream, afd.getLength(), new File(resourcePath+assetFile.replace(".aac", ".res")), " ASSET FILE "+assetFile);
					if(!copyDone){
						Log.e(TAG, " ASSET FILE WAS NOT SUCCESSFULLY COPIED: "+assetFile);
						allResourcesSuccessfullyCopied = false;
					}
				}
			}
		}catch (Exception e) {
			Log.e(TAG, "Exception occurred while copying Rsources..."+e.toString(), e);
			allResourcesSuccessfullyCopied = false;
		}finally{
			if(inputStream != null){
				try {
					inputStream.close();
				} catch (IOException ex) { 
					Log.e(TAG,"IO: ", ex);
				}
			}
		}
		return allResourcesSuccessfullyCopied;
	}
	
	/**
	 * Function to write data into the specified file, a new file is created if the file is not present. 
	 * 
	 * @param filePath - Parent path to the file (i.e. directory in which the file is to be created or is present)
	 * @param filename - File Name
	 * @param data - Data to be written to the file
	 * @return true if the data was written else false
	 */
	public static boolean writeData(String filePath, String filename, String data){
		boolean dataWritten = false;
		
		// The parent directory must already exist; createNewFile fails otherwise and false is
		// returned.
		File file = new File(filePath, filename);
		FileOutputStream fos = null;
		try
		{
			if(!file.exists()){
				file.createNewFile();
			}
			
			fos = new FileOutputStream(file);
			// Bytes use the platform default charset, and an existing file is overwritten, not
			// appended.
			fos.write(data.getBytes());
			dataWritten = true;
		} catch (Exception e) {
			Log.e(TAG, "Exception occured while writing data in to filePath: "+filePath+"   FileName: "+filename,e);
		}
		finally{
			if(fos != null){
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return dataWritten;
	}
	
	/**
	 * Function to delete directory and its files. In case if 
	 * an individual file is to be deleted the file path is to be passed
	 * 
	 * @param fileOrDirectory - directory to be deleted or file in case of deleting individual file 
	 */
	public static void deleteDirectory(File fileOrDirectory) {
	    // Children are removed first because a directory must be empty before delete succeeds.
	    if (fileOrDirectory.isDirectory())
	        for (File child : fileOrDirectory.listFiles())
	            deleteDirectory(child);

	    fileOrDirectory.delete();
	}
	
}
