package unnamed;

/** The signed-in user's profile as the content API gives it. */
public class UserProfile {
    public String userName;
    public String firstName;
    public String lastName;
    public String email;
}
