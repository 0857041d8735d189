package com.daldazo.actressmovie;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app's MainActivity as the host would, against the API server that the JVM's
 * http.proxyHost and http.proxyPort point at, and prints what each tab shows. Run by run-app.sh.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h4000dp")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        System.out.println("Toolbar: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabs.getTabAt(i).select();
            RecyclerView list = MainActivityTest.list(activity, i);
            waitForRows(list);
            System.out.println("Tab: " + tabs.getTabAt(i).getText());
            for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
                View row = list.getLayoutManager().findViewByPosition(position);
                TextView title = row.findViewById(R.id.imagetitle);
                System.out.println(title == null ? "  ad" : "  " + title.getText() + " | "
                        + ((TextView) row.findViewById(R.id.img_releasetext)).getText());
            }
        }
    }

    // Lets the main looper run until the list holds rows and has no progress row for a second.
    private static void waitForRows(RecyclerView list) throws InterruptedException {
        int settled = 0;
        for (int waited = 0; waited < 20000 && settled < 10; waited += 100) {
            ShadowLooper.idleMainLooper();
            int count = list.getAdapter().getItemCount();
            boolean done = count > 0 && list.getAdapter().getItemViewType(count - 1) != 1;
            settled = done ? settled + 1 : 0;
            Thread.sleep(100);
        }
    }
}
