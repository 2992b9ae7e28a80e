package unnamed;

/** An event reported to the analytics providers. */
public class AnalyticsEvent {

    public final String name;

    public AnalyticsEvent(String name) {
        this.name = name;
    }
}
