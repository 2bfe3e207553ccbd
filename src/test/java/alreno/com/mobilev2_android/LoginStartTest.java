package alreno.com.mobilev2_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginStartTest {

    @Test
    public void launcherShowsPinField() {
        login activity = Robolectric.buildActivity(login.class).setup().get();
        View pin = activity.findViewById(R.id.loginPin);
        assertNotNull(pin);
        assertEquals(View.VISIBLE, pin.getVisibility());
    }
}
