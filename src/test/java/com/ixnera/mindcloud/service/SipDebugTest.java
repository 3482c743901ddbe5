package com.ixnera.mindcloud.service;

import com.ixnera.mindcloud.Env;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SipDebugTest {
    @After
    public void stop() {
        Env.stopServices();
    }

    @Test
    public void login() {
        ShadowLog.stream = System.out;
        Env.loginResident();
    }
}
