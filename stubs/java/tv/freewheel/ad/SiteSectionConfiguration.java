package tv.freewheel.ad;

/** The site section an ad request is for (stand-in, see AdManager). */
public class SiteSectionConfiguration {

    private final String id;
    private final IConstants.IdType idType;
    private String fallbackId;

    public SiteSectionConfiguration(String id, IConstants.IdType idType) {
        this.id = id;
        this.idType = idType;
    }

    public void setFallbackId(String fallbackId) {
        this.fallbackId = fallbackId;
    }
}
