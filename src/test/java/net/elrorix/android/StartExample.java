package net.elrorix.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import unnamed.CityLocation;
import unnamed.UserPreferencesProvider;

/**
 * Start example (not a test): starts the content API stand-in (or uses -Delrorix.api.host), starts
 * the launcher or the activity named on the command line with optional key=value extras (whole
 * numbers as long extras, or key=int:1 and the like; city=NAME and user=LOGIN:PASSWORD store the other
 * version's city and session first), follows the activities it starts, allowing
 * the permissions they ask for, gives the device a location fix in Maple Falls (where the stand-in's
 * theaters are), prints the visible texts of the screen it ends on and, with png=FILE, saves a
 * picture of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample {
    public static void main(String[] a) {
        // the test runs in Robolectric's own class loader: the arguments travel as a property
        System.setProperty("start.example.args", String.join("\n", a));
        Result result = JUnitCore.runClasses(StartExample.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        ContentApiServer.start();
        String activity = LauncherActivity.class.getName();
        String png = null;
        Intent intent = new Intent();
        for (String arg : System.getProperty("start.example.args", "").split("\n")) {
            if (arg.isEmpty()) {
                continue;
            }
            int eq = arg.indexOf('=');
            if (eq < 0) {
                activity = arg;
            } else if (arg.startsWith("png=")) {
                png = arg.substring(4);
            } else if (arg.startsWith("city=")) {
                // the other version's stored city, as its city picker stores the first match of a search
                JsonObject city = Screens.api("/cities.json?q=" + URLEncoder.encode(arg.substring(5), "UTF-8"), null).getAsJsonArray().get(0).getAsJsonObject();
                JsonObject center = city.getAsJsonObject("center");
                UserPreferencesProvider.getInstance().getUserPreferencesDAO(RuntimeEnvironment.getApplication()).setSelectedCity(new CityLocation(
                        city.get("zipcode").getAsString(), city.get("city").getAsString(), city.get("state").getAsString(),
                        center.get("latitude").getAsDouble(), center.get("longitude").getAsDouble()));
            } else if (arg.startsWith("user=")) {
                // the other version's signed-in user (login:password of a made-up user), stored as its login stores it
                String[] login = arg.substring(5).split(":", 2);
                Screens.signInSession(login[0], login[1]);
            } else {
                // whole numbers go as long extras (the app's ids are longs), the rest as strings,
                // unless the value names its type: int:, long:, boolean: or string:
                String name = arg.substring(0, eq);
                String value = arg.substring(eq + 1);
                String type = value.matches("-?\\d+") ? "long" : "string";
                if (value.matches("(int|long|boolean|string):.*")) {
                    type = value.substring(0, value.indexOf(':'));
                    value = value.substring(type.length() + 1);
                }
                if (type.equals("int")) {
                    intent.putExtra(name, Integer.parseInt(value));
                } else if (type.equals("long")) {
                    intent.putExtra(name, Long.parseLong(value));
                } else if (type.equals("boolean")) {
                    intent.putExtra(name, Boolean.parseBoolean(value));
                } else {
                    intent.putExtra(name, value);
                }
            }
        }
        intent.setClassName(RuntimeEnvironment.getApplication(), activity);
        Activity screen = Screens.follow(Screens.start(intent), 20000);
        // the device reports where it is to the screens that asked (a real device does so on its own)
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(44.052);
        fix.setLongitude(-123.086);
        shadowOf(screen.getSystemService(LocationManager.class)).simulateLocation(fix);
        Screens.waitForTexts(screen, t -> false, 5000);
        System.out.println("== " + screen.getClass().getName());
        for (String text : Screens.visibleTexts(screen)) {
            System.out.println(text);
        }
        if (png != null) {
            View root = screen.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }
}
