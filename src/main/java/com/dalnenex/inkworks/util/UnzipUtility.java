package com.dalnenex.inkworks.util;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * This utility extracts files and directories of a standard zip file to
 * a destination directory.
 */
public class UnzipUtility {

    private static final String TAG = UnzipUtility.class.getName();

    /**
     * Extracts a zip file specified by the zipFilePath to a directory specified by
     * destDirectory. Returns false if an exception occurred while unzipping.
     */
    public static boolean unzip(String zipFilePath, String destDirectory)
    {
        FileInputStream is = null;
        ZipInputStream zis = null;
        FileOutputStream fos = null;
        try {
            Log.d(TAG," Unziping File: "+zipFilePath+"   Unzip Path: "+destDirectory);

            is= new FileInputStream(zipFilePath);
            zis = new ZipInputStream(new BufferedInputStream(is));
            ZipEntry ze;
            byte[] buffer = new byte[1024];
            while((ze = zis.getNextEntry()) != null)
            {
                Log.d(TAG,"Inside Loop Reading Zip Entry Size: "+ze.getSize()+"   Zip CRC: "+ze.getCrc());
                String filename = ze.getName();

                // Entries whose path has a ".." segment are skipped rather than written, and the
                // extraction goes on.
                if (escapesTarget(filename)) {
                    Log.w(TAG, "Skipping zip entry outside of the unzip path: " + filename);
                    continue;
                }

                // Need to create directories if not exists, or
                // it will generate an Exception...
                if (ze.isDirectory()) {
                    // The entry name is appended as is, so destDirectory must already end with a
                    // separator.
                    File fmd = new File(destDirectory + filename);
                    fmd.mkdirs();
                    continue;
                }

                fos = new FileOutputStream(destDirectory + filename);

                int len;
                // Reads until the end of the current entry, not the end of the whole archive.
                while ((len = zis.read(buffer,0,1024)) != -1) {
                    fos.write(buffer, 0, len);
                }

                // Closed per entry because the next entry reuses the fos field; the finally block
                // only covers the last stream opened.
                fos.close();
                zis.closeEntry();
            }
            zis.close();
            is.close();
            // Success means every entry was either written or skipped; skipped entries do not make
            // this false.
            return true;
        }
        catch(Exception ex)
        {
            // Any failure, including a partly written file, gives false; files already extracted
            // are left in place.
            Log.e(TAG,"Exception occurred while unzipping file: " + zipFilePath,ex);
            return false;
        }
        finally
        {
            // The streams are closed again even after a normal close; closing a closed stream
            // again is harmless.
            if(is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            if(zis != null)
            {
                try
                {
                    zis.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            if(fos != null)
            {
                try
                {
                    fos.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

        }
    }

    // An entry name with a ".." segment would be written outside of the unzip path
    private static boolean escapesTarget(String entryName)
    {
        // Splits on both '/' and '\\', so a ".." segment is caught whichever separator the entry
        // uses.
        for (String part : entryName.split("[/\\\\]")) {
            if ("..".equals(part)) {
                return true;
            }
        }
        return false;
    }

}
