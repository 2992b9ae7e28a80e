package unnamed;

/** The screen that hosts the city picker. */
public interface CityView {

    /** A city was picked; changedCity tells whether it differs from the one stored before. */
    void onCitySelected(boolean changedCity);

    /** Leaves the picker without a pick. */
    void navigate();
}
