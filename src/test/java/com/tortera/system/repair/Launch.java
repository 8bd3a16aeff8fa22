package com.tortera.system.repair;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start: launches MainActivity in Robolectric as a device launches its launcher activity,
 * then prints what the main screen shows. The plain test run leaves it out; README names the
 * command that runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Button repair = activity.findViewById(R.id.button_repair);
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        System.out.println("Repair button: " + repair.getText());
    }
}
