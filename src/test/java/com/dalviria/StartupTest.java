/*
 * Checks where start-up gets its bus lines and city list when the stub servers are down, when a
 * server answers with an error status, and when a city list is cached in the files directory. Each
 * test stops the shared stub server process first, calls the application's onCreate again, and
 * then reads the static results it leaves in DalviRiaApplication and CityUtils.
 */
package com.dalviria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.dalviria.utils.CityUtils;
import com.dalviria.utils.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * City names are kept in list order, so the assertions check order as well as content.
     */
    private static List<String> names() {
        List<String> names = new ArrayList<>();
        for (CityUtils.City c : CityUtils.sCityList) names.add(c.cityName);
        return names;
    }

    /** Start-up without the servers: Beijing lines from the asset, the asset's city list, no Shanghai lines. */
    @Test
    public void offlineStartReadsAssets() throws Exception {
        StubServers.stop();
        Phone.drainIo();
        app.onCreate();
        Phone.drainIo();
        assertEquals(List.of("1", "8", "52", "300"), DalviRiaApplication.sBusLines);
        assertTrue(DalviRiaApplication.sShanghaiBusLines.isEmpty());
        assertEquals(List.of("北京", "上海", "杭州", "广州", "深圳"), names());
        assertEquals(null, DalviRiaApplication.sCurrentCity);
    }

    /** A city list server that answers with an error status: the asset's list, nothing cached. */
    @Test
    public void errorStatusFallsBackToAsset() throws Exception {
        StubServers.stop();
        Phone.drainIo();
        // The cache is deleted so the list can only come from the asset, and so the last check
        // shows that the error body was not cached.
        File cache = new File(app.getFilesDir(), "city_list.json");
        cache.delete();
        // Binding throws BindException if another process still holds port 443, which is why the
        // stub process is stopped and waited for first.
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(stubs.BusServer.tls(System.getProperty("stubs.tls.keystore"))));
        // Every path answers 503 with the body "busy".
        server.createContext("/", ex -> {
            byte[] body = "busy".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(503, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            app.onCreate();
            Phone.drainIo();
        } finally {
            server.stop(0);
        }
        assertEquals(List.of("北京", "上海", "杭州", "广州", "深圳"), names());
        assertFalse(cache.exists());
    }

    /** The saved city is found in the cached list on the next start. */
    @Test
    public void savedCityRestoredFromCachedList() throws Exception {
        StubServers.stop();
        Phone.drainIo();
        // The cached list has the shape data.allRealtimeCity[] with cityId, cityName and pinyin,
        // and it holds one city: 苏州 with id 777.
        String cached = "{\"data\":{\"allRealtimeCity\":[{\"cityId\":\"777\",\"cityName\":\"苏州\",\"pinyin\":\"suzhou\"}]}}";
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "city_list.json"))) {
            out.write(cached.getBytes(StandardCharsets.UTF_8));
        }
        // The saved name must match a cityName in the cached list; here 苏州 resolves to cityId 777.
        PreferenceHelper.getInstance().setSelectedCity("苏州");
        app.onCreate();
        Phone.drainIo();
        assertEquals("777", DalviRiaApplication.sCurrentCity.cityId);
    }
}
