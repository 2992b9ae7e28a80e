/*
 * Checks the three headers ConstantRequestImpl builds from the application context: the API key, a
 * User-Agent with the app's fixed prefix, and an Accept-Language built from the default locale.
 */
package lat.fandango.framework.app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConstantRequestImplTest {

    @Test
    public void requestHeadersCarryTheKeyTheAppAndTheLanguage() {
        HashMap<String, String> headers = new ConstantRequestImpl().getRequestHeaders(RuntimeEnvironment.getApplication());
        assertEquals("placeholder", headers.get("x-api-key"));
        assertTrue(headers.get("User-Agent"), headers.get("User-Agent").startsWith("Elrorix - Android - "));
        // The language tag is language, hyphen, country; for example en and US give en-US.
        assertEquals(Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry(), headers.get("Accept-Language"));
    }
}
