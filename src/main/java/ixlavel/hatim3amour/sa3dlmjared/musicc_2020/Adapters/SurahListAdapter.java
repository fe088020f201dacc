/*
 * Feeds a list view with one row per surah, filling each row from parallel arrays of English
 * names, Arabic names and verse counts. Each row is also marked by whether the audio file for that
 * surah and the reciter in Database.QARI_NAMES_ARB already sits in the download folder. The
 * constructor loads the font and resolves the folder once, and getView reuses both for every row.
 * getCount takes the list size from the Arabic names array.
 */
package ixlavel.hatim3amour.sa3dlmjared.musicc_2020.Adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ixlavel.hatim3amour.sa3dlmjared.musicc_2020.Database;
import ixlavel.hatim3amour.sa3dlmjared.musicc_2020.FileManager.FileManager;
import ixlavel.hatim3amour.sa3dlmjared.musicc_2020.R;

import java.io.File;

public class SurahListAdapter extends BaseAdapter
{
private Context context;
private String[] surahNamesEng;
private String[] surahNamesArb;
private String[] surahTotalVersus;
private Typeface arabicFont;

private File downloadDirectory;
private String qariName;
public SurahListAdapter(Context context)
{
 this.context=context;
 qariName=Database.QARI_NAMES_ARB;

 surahNamesEng=Database.surahNamesEng;
 surahNamesArb=Database.surahNamesArb;
 // Indexed by the same position as the name arrays, so it must hold at least getCount() entries or
 // getView throws ArrayIndexOutOfBoundsException for the later rows.
 surahTotalVersus=new String[]{"7", "286", "200", "176", "120", "165", "206", "75", "129", "109", "123", "111", "43", "52", "99", "128", "111", "110", "98", "135", "112", "78", "118", "64", "77", "227", "93", "88", "69", "60", "34", "30", "73", "54", "45", "83", "182", "88", "75", "85", "54", "53", "89", "59", "37", "35", "38", "29", "18", "45", "60", "49", "62", "55", "78", "96", "29", "22", "24", "13", "14", "11", "11", "18", "12", "12", "30", "52", "52", "44", "28", "28", "20", "56", "40", "31", "50", "40", "46", "42", "29", "19", "36", "25", "22", "17", "19", "26", "30", "20", "15", "21", "11", "8", "8", "19", "5", "8", "8", "11", "11", "8", "3", "9", "5", "4", "7", "3", "6", "3", "5", "4", "5", "6"};
// Loaded once here and shared by every row, instead of reading the font asset on each getView
// call.
arabicFont=Typeface.createFromAsset(context.getAssets(),context.getString(R.string.surah_list_font));
downloadDirectory= FileManager.getDownloadFolder();
}

    @Override
    public int getCount() {
 return   surahNamesArb.length;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, not a row object; callers that need
        // the data index the arrays through the getters below.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
     if(convertView==null) //no recycled view available, so we need to create the layout object
         {
            convertView= LayoutInflater.from(context).inflate(R.layout.surah_list_item,parent,false);
         }
        //now we need to start filling textView with content from arrays of the database
        TextView surahNameEng=convertView.findViewById(R.id.surah_name_eng);
        TextView surahNameArb=convertView.findViewById(R.id.surah_name_arb);
        TextView surahVersus=convertView.findViewById(R.id.surah_versus);
        TextView surahDownloadStatus=convertView.findViewById(R.id.surah_download_status);
        // Every field is set on every call, recycled or not, because a recycled view still shows
        // the text of the row it displayed last.
        surahNameEng.setTypeface(arabicFont);
        surahNameArb.setTypeface(arabicFont);
        surahDownloadStatus.setTypeface(arabicFont);
        surahNameEng.setText(surahNamesEng[position]);
        surahNameArb.setText(surahNamesArb[position]+"-"+qariName);
        surahVersus.setText("Verses: "+surahTotalVersus[position]);
        //-check if surah is already downloaded to change its download status text
        // The same name PlayerActivity gives the download: "<name>-<qari>.mp3".
        String surahFileName=surahNamesArb[position]+"-"+qariName+".mp3";
        File surahFile=new File(downloadDirectory,surahFileName);
// The status rests only on whether the file exists, e.g. for position 0 it checks
// downloadDirectory/surahNamesArb[0]-qariName.mp3; it is checked again each time the row is drawn,
// so a finished download shows once the list redraws.
if(surahFile.exists())
{
    surahDownloadStatus.setText("Downloaded");
}
else{
    surahDownloadStatus.setText("Online");
}
        return convertView;
    }
    /**
     * These getters hand out the arrays themselves, so a change made through them is seen by the
     * adapter too.
     */
    public String[] getSurahNameEng(){
        return surahNamesEng;
    }
    public String[] getSurahNamesArb(){
        return surahNamesArb;
    }
    public String[] getSurahTotalVersus(){
        return surahTotalVersus;
    }
}
