/*
 * Replays a script of user actions against the app under Robolectric and prints, after each one,
 * the foreground activity's class, its texts, the state of each map and web view, and any toasts
 * and StatService events that are new since the last print. The static counters sToasts and
 * sEvents mark how much of the toast and event lists has already been printed, and only show
 * advances them. Each action line is split into a verb and an argument, and a RuntimeException
 * inside one action is printed while the script goes on.
 */
package com.dalviria;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.Polyline;
import com.tencent.stat.StatService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Not a test: ./run starts the app here the way a phone does and does the user's actions in order
 * (one a line in the file -Drun.args names), printing the foreground screen after each:
 * tap:TEXT_OR_ID, input:ID=TEXT, type:ID=TEXT (then the keyboard's search key), back, wait:MS, allow, deny,
 * at:LAT,LON (the device's location), shot:NAME (a PNG under target/, where native graphics runs),
 * relaunch (the app closed and opened again).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {
    @Test
    public void run() throws Exception {
        // the host created the app before the servers were up: start it again, as a phone would
        StubServers.start();
        Phone.drainIo();
        // what the first start showed and recorded is not printed
        sToasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size();
        sEvents = StatService.getRecordedEvents().size();
        RuntimeEnvironment.getApplication().onCreate();
        Phone phone = new Phone().launch();
        show(phone, "start");
        String file = System.getProperty("run.args", "");
        // Without run.args the script is empty and only the start screen is printed; a missing or
        // unreadable file throws here, before any action runs.
        List<String> actions = file.isEmpty() ? List.of() : Files.readAllLines(Paths.get(file));
        for (String action : actions) {
            // Blank lines are skipped and print nothing.
            if (action.isBlank()) continue;
            // Only the first colon splits, so "at:39.9,116.4" gives verb "at" and argument
            // "39.9,116.4", while "back" has no colon and gets an empty argument.
            int colon = action.indexOf(':');
            String verb = colon < 0 ? action : action.substring(0, colon);
            String arg = colon < 0 ? "" : action.substring(colon + 1);
            try {
                switch (verb) {
                    case "tap": phone.tap(arg); break;
                    // The argument splits at its first '=', so "type:search_input_edit=a=b" types
                    // "a=b"; with no '=' indexOf gives -1 and substring throws
                    // StringIndexOutOfBoundsException, which the catch below prints.
                    case "type": phone.type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1)); break;
                    case "input": phone.input(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1)); break;
                    case "back": phone.back(); break;
                    case "wait": phone.waitMs(Long.parseLong(arg)); break;
                    case "allow": phone.permission(true); break;
                    case "deny": phone.permission(false); break;
                    // A missing second number throws ArrayIndexOutOfBoundsException and a
                    // malformed one NumberFormatException, both printed by the catch below.
                    case "at": phone.at(Double.parseDouble(arg.split(",")[0]), Double.parseDouble(arg.split(",")[1])); phone.settle(); break;
                    case "shot": shot(phone, arg); break;
                    case "relaunch": phone.relaunch(); break;
                    default: System.out.println("[run] unknown action: " + action);
                }
            } catch (RuntimeException e) {
                System.out.println("[run] " + action + " failed: " + e);
            }
            show(phone, action);
        }
    }

    /**
     * Counts of toasts and events already printed; run sets them past what the first start
     * produced.
     */
    private static int sToasts, sEvents;

    private static void show(Phone phone, String after) throws Exception {
        System.out.println("[run] after " + after + ": " + phone.top().getClass().getSimpleName());
        // Newlines inside a text are printed as " | ", so each text stays on one output line.
        for (String t : phone.texts()) System.out.println("[run]   " + t.replace("\n", " | "));
        View decor = phone.top().getWindow().getDecorView();
        for (MapView map : Phone.views(decor, MapView.class, new ArrayList<>())) showMap(map.getMap());
        for (WebView web : Phone.views(decor, WebView.class, new ArrayList<>())) {
            System.out.println("[run]   page " + shadowOf(web).getLastLoadedUrl());
        }
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        // A toast's text is read by reflection from the private text field of its ShadowToast.
        Field text = ShadowToast.class.getDeclaredField("text");
        text.setAccessible(true);
        // The loop starts at the count already printed, so each toast appears once, after the
        // action that showed it.
        for (; sToasts < toasts.size(); sToasts++) {
            System.out.println("[run]   toast " + text.get(Shadow.extract(toasts.get(sToasts))));
        }
        List<String> events = StatService.getRecordedEvents();
        for (; sEvents < events.size(); sEvents++) System.out.println("[run]   event " + events.get(sEvents));
    }

    /** What the map holds: markers, routes, camera and the my-location point. */
    @SuppressWarnings("unchecked")
    private static void showMap(AMap map) throws Exception {
        for (Marker m : map.getMapScreenMarkers()) {
            String snippet = m.getSnippet() == null ? "" : m.getSnippet() + " ";
            System.out.println("[run]   marker " + snippet + at(m.getPosition().latitude, m.getPosition().longitude));
        }
        // The polylines are read through a private mPolylines field of the AMap class on the class
        // path; a class without that field makes getDeclaredField throw NoSuchFieldException.
        Field polylines = AMap.class.getDeclaredField("mPolylines");
        polylines.setAccessible(true);
        for (Polyline p : (List<Polyline>) polylines.get(map)) System.out.println("[run]   route " + p.getPoints().size() + " points");
        // The camera stays null until moveCamera is called, and the my-location point until a
        // location source delivers a fix, so either line may be missing.
        CameraPosition camera = map.getCameraPosition();
        if (camera != null) System.out.println("[run]   camera " + at(camera.target.latitude, camera.target.longitude));
        Location me = map.getMyLocation();
        if (me != null) System.out.println("[run]   my location " + at(me.getLatitude(), me.getLongitude()));
    }

    private static String at(double lat, double lon) {
        // Locale.ROOT keeps a dot as the decimal separator whatever the default locale is;
        // 39.90012 prints as 39.9001.
        return String.format(Locale.ROOT, "%.4f,%.4f", lat, lon);
    }

    private static void shot(Phone phone, String name) throws Exception {
        View decor = phone.top().getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size.
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        // The path is relative to the working directory, and an existing file of the same name is
        // overwritten.
        File f = new File("target/run-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[run] screenshot " + f.getAbsolutePath());
    }
}
