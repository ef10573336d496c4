package com.galsadex.mworkstation;

import com.galsadex.mworkstation.activity.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The app started as the start command starts it routes a fresh install to the guide. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void freshInstallRoutesToGuide() throws Exception {
        assertEquals(GuideActivity.class, StartApp.launch().getClass());
    }
}
