package unnamed;

import java.util.Map;

/** An ad the ad server (MPS) chose for a screen: the ad unit to load and its targeting values. */
public class AdData {

    public String adUnit;
    public Map<String, String> targeting;

    public AdData(String adUnit, Map<String, String> targeting) {
        this.adUnit = adUnit;
        this.targeting = targeting;
    }
}
