package tv.freewheel.ad;

/** The site section an ad request is for (stand-in, see AdManager; nothing is sent). */
public class SiteSectionConfiguration {

    public SiteSectionConfiguration(String id, IConstants.IdType idType) {
    }

    public void setFallbackId(String fallbackId) {
    }
}
