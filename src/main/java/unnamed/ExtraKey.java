package unnamed;

/** Keys of the extra values sent with a tracked screen. */
public enum ExtraKey {
    TheaterId, ShowtimeDate
}
