/*
 * Checks that getCachedProperties reads the properties JSON saved in the object cache and installs
 * it as the shared Properties instance.
 */
package net.elrorix.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.elrorix.android.storage.ObjectCache;
import com.elrorix.android.utils.Properties;

import net.elrorix.android.model.Property;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MiscDaoTest {

    @Test
    public void cachedPropertiesFileIsReadBackIntoTheProperties() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Clearing the shared properties first lets the loop below tell when the cached file has
        // been applied.
        Properties.instance().setProperties(null);
        new ObjectCache(app).savePropertiesJson("{\"isClientCapped\":false,\"rewardsQuickRate\":7,\"prerollProvider\":\"ADC\"}");

        MiscDao.getCachedProperties(app, null, null);
        // The properties may be set after the call returns, so the test polls every 20 ms for up
        // to 10 seconds until they appear.
        long end = System.currentTimeMillis() + 10000;
        while (Properties.instance().getProperties() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Property read = Properties.instance().getProperties();
        assertNotNull(read);
        // Each field matches the saved JSON, including the string "ADC" mapped to its enum
        // constant.
        assertFalse(read.isClientCapped);
        assertEquals(7, read.rewardsQuickRate);
        assertEquals(Property.PrerollProvider.ADC, read.prerollProvider);
    }
}
