/*
 * Launches the shopping and smart-home screens directly from explicit intents. For each screen it
 * checks that the action bar shows that screen's own title string and that pressing the back
 * button finishes it. The two screens and their expected titles sit in parallel arrays that one
 * index walks.
 */
package com.ixnera.mindcloud.ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.ixnera.mindcloud.Env;
import com.ixnera.mindcloud.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.ixnera.mindcloud.ui.HomeActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J15: the shopping and smart-home screens, from their own intents. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingActivityTest {

    @Test
    public void shoppingAndSmartHomeShowTheirTitlesAndGoBack() {
        Class<?>[] screens = {ShoppingActivity.class, SmartHomeActivity.class};
        int[] titles = {R.string.item_text_shopping, R.string.item_text_smarthome};
        // screens[i] pairs with titles[i], so both arrays must keep the same length and order.
        for (int i = 0; i < screens.length; i++) {
            Activity screen = Env.launch(new Intent(RuntimeEnvironment.getApplication(), screens[i]));
            assertEquals(text(titles[i]), ((TextView) screen.findViewById(R.id.tv_actionbar_title)).getText().toString());
            Env.click(screen, R.id.btn_back);
            assertTrue(screen.isFinishing());
        }
    }
}
