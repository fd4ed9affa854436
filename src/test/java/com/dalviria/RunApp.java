package com.dalviria;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * Not a test: ./run starts the app here the way a phone does and does the user's actions in order
 * (one a line in the file -Drun.args names), printing the foreground screen after each:
 * tap:TEXT_OR_ID, input:ID=TEXT, type:ID=TEXT (then the keyboard's search key), back, wait:MS, allow, deny,
 * at:LAT,LON (the device's location), shot:NAME (a PNG under target/, where native graphics runs).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {
    @Test
    public void run() throws Exception {
        // the host created the app before the servers were up: start it again, as a phone would
        StubServers.start();
        Phone.drainIo();
        org.robolectric.RuntimeEnvironment.getApplication().onCreate();
        Phone phone = new Phone().launch();
        show(phone, "start");
        String file = System.getProperty("run.args", "");
        List<String> actions = file.isEmpty() ? List.of() : Files.readAllLines(Paths.get(file));
        for (String action : actions) {
            if (action.isBlank()) continue;
            int colon = action.indexOf(':');
            String verb = colon < 0 ? action : action.substring(0, colon);
            String arg = colon < 0 ? "" : action.substring(colon + 1);
            try {
                switch (verb) {
                    case "tap": phone.tap(arg); break;
                    case "type": phone.type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1)); break;
                    case "input": phone.input(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1)); break;
                    case "back": phone.back(); break;
                    case "wait": phone.waitMs(Long.parseLong(arg)); break;
                    case "allow": phone.permission(true); break;
                    case "deny": phone.permission(false); break;
                    case "at": phone.at(Double.parseDouble(arg.split(",")[0]), Double.parseDouble(arg.split(",")[1])); phone.settle(); break;
                    case "shot": shot(phone, arg); break;
                    default: System.out.println("[run] unknown action: " + action);
                }
            } catch (RuntimeException e) {
                System.out.println("[run] " + action + " failed: " + e);
            }
            show(phone, action);
        }
    }

    private static void show(Phone phone, String after) {
        System.out.println("[run] after " + after + ": " + phone.top().getClass().getSimpleName());
        for (String t : phone.texts()) System.out.println("[run]   " + t.replace("\n", " | "));
    }

    private static void shot(Phone phone, String name) throws Exception {
        View decor = phone.top().getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        File f = new File("target/run-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[run] screenshot " + f.getAbsolutePath());
    }
}
