package de.ixvoza.mobiletv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.squareup.otto.Subscribe;

import de.ixvoza.mobiletv.controller.PreferencesManager;
import de.ixvoza.mobiletv.di.service.ApiService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

    public static class Subscriber {
        String received;

        @Subscribe
        public void on(String event) {
            received = event;
        }
    }

    @Test
    public void theManifestsApplicationStarts() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApplication);
        assertSame(RuntimeEnvironment.getApplication(), BaseApplication.instance);

        PreferencesManager.getInstance().putString("startup", "done");
        assertEquals("done", PreferencesManager.getInstance().getString("startup", null));

        assertNotNull(BaseApplication.objectGraph.get(ApiService.class));

        Subscriber subscriber = new Subscriber();
        BaseApplication.eventBus.register(subscriber);
        BaseApplication.eventBus.post("posted");
        assertEquals("posted", subscriber.received);
    }
}
