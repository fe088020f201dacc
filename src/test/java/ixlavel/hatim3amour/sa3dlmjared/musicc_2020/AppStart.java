package ixlavel.hatim3amour.sa3dlmjared.musicc_2020;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start on its host here, Robolectric; not one of the tests. It launches the activity
 * that the manifest names for the launcher, as the launcher does, and prints what the main screen
 * shows. Run it with: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart
{
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityInfo info = launch.resolveActivityInfo(app.getPackageManager(), 0);
        Activity screen = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(info.name), launch).setup().get();

        System.out.println(((TextView) screen.findViewById(R.id.toolbar_title)).getText());
        ListView list = screen.findViewById(R.id.surahs_list);
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++)
        {
            View row = rows.getView(i, null, list);
            System.out.println((i + 1) + ". " + text(row, R.id.surah_name_eng) + " | " + text(row, R.id.surah_name_arb) + " | " + text(row, R.id.surah_versus)
                    + " | " + text(row, R.id.surah_download_status));
        }
    }

    private static CharSequence text(View row, int id)
    {
        return ((TextView) row.findViewById(id)).getText();
    }
}
