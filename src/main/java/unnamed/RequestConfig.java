package unnamed;

import android.content.Context;

import java.util.HashMap;

/** Where the other version's API lives and what each request carries (ConstantRequestImpl). */
public interface RequestConfig {

    String getBaseUrl();

    String getMpsUrl();

    HashMap<String, String> getRequestHeaders(Context context);

    String getAccessToken();

    String getAuthorizationKey(long timestamp);

    String getContentUrl();
}
