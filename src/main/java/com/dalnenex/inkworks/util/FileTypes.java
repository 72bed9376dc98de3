/*
 * Holds the file extensions the app uses, each without a leading dot, so callers add the separator
 * themselves, as FileTools.getVerFile does with prefix + "." + VER_FILE_EXTENSION.
 */
package com.dalnenex.inkworks.util;

/**
 * 
 * Keeps track different files types used by inkworks 
 *
 */
public class FileTypes {
	public static final String JPG_FILETYPE = "jpg"; 
	/**
	 * Each *_FILE_EXTENSION constant is the same string as its *_FILETYPE, so either name can be
	 * used.
	 */
	public static final String JPG_FILE_EXTENSION = JPG_FILETYPE;
	
	public static final String PGC_FILETYPE = "pgc"; 
	public static final String PGC_FILE_EXTENSION = PGC_FILETYPE;
	
	/**
	 * PGS has only an extension constant, with no matching FILETYPE.
	 */
	public static final String PGS_FILE_EXTENSION = "pgs";
	
	public static final String VER_FILETYPE = "ver"; 
	public static final String VER_FILE_EXTENSION = VER_FILETYPE;
	
	public static final String TAD_FILETYPE = "tad";
	
	public static final String JSON_FILETYPE = "jsn"; 
	public static final String JSON_FILE_EXTENSION = JSON_FILETYPE;
	
	public static final String XML_FILETYPE = "xml"; 
	public static final String XML_FILE_EXTENSION = XML_FILETYPE;
	
	public static final String LEXICON_FILETYPE = "txt"; 
	public static final String LEXICON_FILE_EXTENSION = LEXICON_FILETYPE;
	
	public static final String ZIP_FILETYPE = "zip"; 
	public static final String ZIP_FILE_EXTENSION = ZIP_FILETYPE;
}
