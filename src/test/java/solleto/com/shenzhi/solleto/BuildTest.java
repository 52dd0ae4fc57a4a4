package solleto.com.shenzhi.solleto;

import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The build's resources reach the app: a layout of its own inflates through the generated R. */
@RunWith(RobolectricTestRunner.class)
public class BuildTest {
    @Test
    public void inflatesTheAppsOwnLayout() {
        View view = LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.mfr_message_layout, null);
        assertTrue(view instanceof LinearLayout);
    }
}
