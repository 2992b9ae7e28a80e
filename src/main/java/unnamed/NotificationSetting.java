package unnamed;

/** One kind of notification the user can have on or off. */
public class NotificationSetting {
    public String id;
    public String name;
    public boolean enabled;
}
