/*
 * Finds downloads by name in the public Downloads folder; a track counts as downloaded when a file
 * of that exact name exists there, whatever its contents.
 */
package ixlavel.hatim3amour.sa3dlmjared.musicc_2020.FileManager;

import android.os.Environment;

import java.io.File;

public class FileManager
{
    /**
     * The public Downloads folder, the one DownloadDialog.downloadFile writes to.
     */
    public static File getDownloadFolder()
    {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    public static boolean isFileDownloaded(String fileName)
    {
        return new File(getDownloadFolder(), fileName).exists();
    }
}
