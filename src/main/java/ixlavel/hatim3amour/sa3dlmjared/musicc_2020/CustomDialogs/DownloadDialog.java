/*
 * Shows a four-option dialog for one audio item: copy it from the app's bundled assets into the
 * public Downloads folder, or register that copy as the default ringtone, notification or alarm
 * sound. Each option first asks FileManager.isFileDownloaded about fileName. The sound options act
 * only once a copy exists, and the download option only shows a toast if one already does.
 * downloadFile runs the copy on an AsyncTask and hides the dialog at once. setSoundAs writes a
 * MediaStore row for the file, points RingtoneManager at it, then hides the dialog.
 */
package ixlavel.hatim3amour.sa3dlmjared.musicc_2020.CustomDialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import ixlavel.hatim3amour.sa3dlmjared.musicc_2020.FileManager.FileManager;
import ixlavel.hatim3amour.sa3dlmjared.musicc_2020.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DownloadDialog extends Dialog
{
Context context;
LinearLayout downloadWrapper;
LinearLayout setRingtoneWrapper;
LinearLayout setNotificationWrapper;
LinearLayout setAlarmWrapper;
/**
 * Used as a path inside the app's assets, opened with AssetManager.open in downloadFile.
 */
public String  downloadURL;
private AssetManager assetManager;
/**
 * Name of the file written under Downloads; also the key for every isFileDownloaded check and the
 * TITLE stored in MediaStore.
 */
public String fileName;
    public DownloadDialog(@NonNull Context context, final String downloadURL, final String fileName)
    {
        super(context);
        this.context =context;
        this.downloadURL=downloadURL;
        this.fileName=fileName;
        assetManager = context.getAssets();
        //we need to assign wrapper for operation view buttons
        setContentView(R.layout.download_dialog_layout);
        downloadWrapper=findViewById(R.id.download_option);
        setRingtoneWrapper=findViewById(R.id.set_ringtone_option);
        setNotificationWrapper=findViewById(R.id.set_notification_option);
        setAlarmWrapper=findViewById(R.id.set_alarm_option);

        //now we can add some functionality to our dialog wrappers
        downloadWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                //we need to check if file exist before downloading again
    if(FileManager.isFileDownloaded(DownloadDialog.this.fileName))
    {
        //means the media file is already downloaded
        Toast.makeText(context,"يبدو أن هذه المقطع تم تحميله من قبل",Toast.LENGTH_LONG).show();
    }
    else {
       // Reached only when no file of that name exists yet, so a second tap does not copy over an
       // earlier download.
       downloadFile();
    }
            }
        });
        // The three sound options differ only in the RingtoneManager type they pass, and each
        // needs the copied file to exist first.
        setRingtoneWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if(FileManager.isFileDownloaded(DownloadDialog.this.fileName))
                {
                    // FileManager's download folder is the public Downloads directory that
                    // downloadFile writes to.
                    setSoundAs(RingtoneManager.TYPE_RINGTONE,new File(FileManager.getDownloadFolder(),DownloadDialog.this.fileName));

                }
                else{
                    Toast.makeText(context,"يرجى أولا تحميل هذا الملف ",Toast.LENGTH_LONG).show();
                }

            }
        });
        setNotificationWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if(FileManager.isFileDownloaded(DownloadDialog.this.fileName))
                {
                    setSoundAs(RingtoneManager.TYPE_NOTIFICATION,new File(FileManager.getDownloadFolder(),DownloadDialog.this.fileName));
                }
                else{
                    Toast.makeText(context,"يرجى أولا تحميل هذا الملف ",Toast.LENGTH_LONG).show();
                }
            }
        });
        setAlarmWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {

                if(FileManager.isFileDownloaded(DownloadDialog.this.fileName))
                {
                    setSoundAs(RingtoneManager.TYPE_ALARM,new File(FileManager.getDownloadFolder(),DownloadDialog.this.fileName));
                }
                else{
                    Toast.makeText(context,"يرجى أولا تحميل هذا الملف ",Toast.LENGTH_LONG).show();
                }
            }
        });

    }


    @SuppressLint("StaticFieldLeak")
    private void downloadFile() {

        // doInBackground runs off the main thread, while onPreExecute and onPostExecute run on the
        // main thread, which is why the toasts live there.
        new AsyncTask<Void, Void, Void>()
        {

            // The streams are fields of the task so that the finally block can close whichever of
            // them was opened. A failed copy deletes the file and is reported in onPostExecute.
            InputStream in = null;
            OutputStream out = null;
            File outFile = null;
            boolean failed = false;

            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                Toast.makeText(context,"Downloading File",Toast.LENGTH_LONG).show();
            }

            @Override
            protected Void doInBackground(Void... voids)
            {
                //copy the bundled asset into the public downloads folder
                try
                {
                    in = assetManager.open(downloadURL);
                    outFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);
                    out = new FileOutputStream(outFile);
                    // Copies in 1024-byte chunks until read returns -1 at end of stream, writing
                    // only the bytes read, e.g. a 2500-byte asset takes writes of 1024, 1024 and
                    // 452.
                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } catch (IOException e) {
                    Log.e("tag", "Failed to copy asset file: " + fileName, e);
                    failed = true;
                    // A file to delete exists only once the output stream was opened; if opening
                    // the asset or the output file threw, out is still null.
                    if (out != null)
                        outFile.delete();
                }
                finally {
                    // Each close is guarded on its own, so a failed close of the input still lets
                    // the output close.
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            // NOOP
                        }
                    }
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            // NOOP
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid)
            {
                super.onPostExecute(aVoid);
                // failed is set in doInBackground and read here after it returns, so this toast
                // tells a completed copy from one that hit an IOException.
                Toast.makeText(context,failed ? "يتعذر استخدام الملف المرجو المحاولة مرة أخرى" : "اكتمل التنزيل",Toast.LENGTH_LONG).show();
            }
        }.execute();

  // Runs right after execute, so the dialog closes while the copy may still be running; the task's
  // toasts use context, not the dialog.
  hide();

    }


    private void setSoundAs(int ringtoneType, File soundFile)
    {
        //now we need to set value to android system based on soundType
        {
            // The row flags the file as ringtone, notification and alarm alike whatever
            // ringtoneType is, and not as music; only ringtoneType decides which default is
            // changed.
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, soundFile.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, fileName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.MediaColumns.SIZE, soundFile.length());
            values.put(MediaStore.Audio.Media.ARTIST, context.getString(R.string.app_name));
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
            values.put(MediaStore.Audio.Media.IS_ALARM, true);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);


            Uri uri = MediaStore.Audio.Media.getContentUriForPath(soundFile.getAbsolutePath());

            // Remove any existing entry for this file, then insert it into the database
            context.getContentResolver().delete(uri,MediaStore.MediaColumns.DATA + "=?", new String[]{soundFile.getAbsolutePath()});
            // Deleting the row for this path first means repeated use of the same file replaces
            // its entry instead of adding another, and insert returns the fresh URI that is set as
            // the default.
            Uri newUri = context.getContentResolver().insert(uri, values);
            try {
                // Any exception from setting the default is caught and reported with a toast, such
                // as a SecurityException when the app may not write system settings; the dialog
                // hides either way.
                RingtoneManager.setActualDefaultRingtoneUri(context, ringtoneType, newUri);
                Toast.makeText(context,"تم حفظ التغييرات بنجاح", Toast.LENGTH_SHORT).show();

            }
            catch (Exception exception)
            {
                Toast.makeText(context,"يتعذر استخدام الملف المرجو المحاولة مرة أخرى", Toast.LENGTH_SHORT).show();
            }

        }
    hide();
    }

/**
 * Named copies of the RingtoneManager type codes; the click listeners pass RingtoneManager's
 * constants directly.
 */
private final int RINGTONE=RingtoneManager.TYPE_RINGTONE;
private final int NOTIFICATION=RingtoneManager.TYPE_NOTIFICATION;
private final int ALARM=RingtoneManager.TYPE_ALARM;

}
