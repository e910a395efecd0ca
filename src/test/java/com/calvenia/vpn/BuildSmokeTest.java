package com.calvenia.vpn;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuildSmokeTest {
    @Test
    public void resourcesLoad() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("Silver", app.getString(com.stridedrift.silver.R.string.app_name));
        assertEquals(androidx.appcompat.R.attr.colorPrimary, com.stridedrift.silver.R.attr.colorPrimary);
    }
}
