/*
 * Configures StreetActivity's list for cities, in the constructor, so the fields hold before any
 * lifecycle method runs.
 */
package caldavex.nazarethillit;

/**
 * The details form's city list: StreetActivity on the API's get_cities.php, saved as "city" and "cityId".
 */
public class CityActivity extends StreetActivity {

    public CityActivity() {
        listName = "cities";
        prefKey = "city";
        titleText = "בחר יישוב";
        loadingText = "טוען רשימת יישובים";
    }
}
