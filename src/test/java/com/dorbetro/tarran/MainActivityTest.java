package com.dorbetro.tarran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherOpensTheMainScreen() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.dorbetro.tarran");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        Spinner edges = activity.spinner1;
        Spinner sizes = activity.spinner2;
        assertEquals(4, edges.getAdapter().getCount());
        assertEquals("Left Edge", edges.getAdapter().getItem(0));
        assertEquals(3, sizes.getAdapter().getCount());
        assertEquals("Normal", sizes.getAdapter().getItem(0));
        assertEquals(3, activity.radioGroup.getChildCount());
        assertFalse(activity.delay_time.isEnabled());
        assertNotNull(activity.show_mice);
    }
}
