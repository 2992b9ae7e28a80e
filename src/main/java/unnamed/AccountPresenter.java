package unnamed;

/** The account screen's presenter, kept by the screens that show the account. */
public interface AccountPresenter {
}
