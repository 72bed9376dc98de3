/*
 * Lets FileTools.getPGCFiles list only names ending in "pgc", matched case-sensitively and without
 * a dot.
 */
package com.dalnenex.inkworks.util;

import java.io.File;
import java.io.FilenameFilter;

public class FilenameFilterPGC implements FilenameFilter {

	@Override
	public boolean accept(File dir, String filename) {
		return filename != null && filename.endsWith(FileTypes.PGC_FILE_EXTENSION);
	}
}
