// Stand-in for Conviva LivePass 2.x's ConvivaContentInfo: the metadata of one viewing session.
package com.conviva;

import java.util.HashMap;
import java.util.Map;

public class ConvivaContentInfo {

    public String assetName;
    public Map<String, String> tags;
    public String defaultReportingCdnName;
    public String streamUrl;
    public boolean isLive;
    public String playerName;
    public String viewerId;

    /** The tags are copied, so later changes to the caller's map do not reach the session. */
    public ConvivaContentInfo(String assetName, Map<String, String> tags) {
        this.assetName = assetName;
        this.tags = tags == null ? new HashMap<String, String>() : new HashMap<String, String>(tags);
    }
}
