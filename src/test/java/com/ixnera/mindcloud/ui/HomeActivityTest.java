package com.ixnera.mindcloud.ui;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.ixnera.mindcloud.Env;
import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.app.AppContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @After
    public void stop() {
        Env.stopServices();
    }

    @Test
    public void explore() {
        HomeActivity home = Env.launch(Env.loginResident());
        Env.waitFor("check in", AppContext::getIsCheckIn);
        Env.waitFor("tags", () -> !RuntimeEnvironment.getApplication().getSharedPreferences("umeng_push_tags", Context.MODE_PRIVATE).getStringSet("tags", new java.util.HashSet<>()).isEmpty());
        System.out.println("TAGS " + RuntimeEnvironment.getApplication().getSharedPreferences("umeng_push_tags", Context.MODE_PRIVATE).getAll());
        Fragment f = home.getSupportFragmentManager().findFragmentByTag("0");
        System.out.println("HOMEFRAG " + f + " " + f.isVisible());
        Env.waitFor("login", AppContext::getIsLogin);
        System.out.println("BAIDU " + RuntimeEnvironment.getApplication().getSharedPreferences("baidu_push", Context.MODE_PRIVATE).getAll());
        System.out.println("TENANT " + AppContext.getTenantCode() + " " + AppContext.getEngineUrl());
    }
}
