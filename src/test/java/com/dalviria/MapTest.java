package com.dalviria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.tencent.stat.StatService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A Beijing line on the map, with its live buses. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
    @BeforeClass
    public static void servers() throws Exception {
        StubServers.start();
    }

    /**
     * Bus markers are told apart from station markers by having no snippet; station markers carry
     * their name as snippet.
     */
    private static List<Marker> buses(AMap map) {
        List<Marker> out = new ArrayList<>();
        for (Marker m : map.getMapScreenMarkers()) if (m.getSnippet() == null) out.add(m);
        return out;
    }

    @Test
    public void lineOnTheMap() throws Exception {
        Phone.drainIo();
        Phone phone = Phone.pastGuide();
        phone.permission(true);
        // This fix's latitude is what getMyLocation must still report at the end, after the later
        // fix at 39.95.
        phone.at(39.9001, 116.4001);
        phone.chooseCity("北京").tap("搜索公交线路").type("ytm_search_input_edit", "300");
        assertTrue(phone.waitFor("东站暂无车辆，约6分钟一班"));
        phone.tap("fab_map");
        assertTrue(phone.top() instanceof MapActivity);
        assertTrue(phone.waitFor("300路（东站-南桥）"));
        AMap map = ((MapView) phone.find("map")).getMap();
        // Polls up to 50 times at 200 ms, about 10 seconds, until two bus markers appear.
        for (int i = 0; i < 50 && buses(map).size() < 2; i++) phone.waitMs(200);

        List<String> stations = new ArrayList<>();
        for (Marker m : map.getMapScreenMarkers()) if (m.getSnippet() != null) stations.add(m.getSnippet());
        assertEquals(List.of("东站", "中街", "西口", "北门", "南桥"), stations);
        assertEquals(39.906, map.getCameraPosition().target.latitude, 1e-9);
        List<Marker> live = buses(map);
        assertEquals(2, live.size());
        assertEquals(39.9045, live.get(0).getPosition().latitude, 1e-9);
        assertEquals(39.912, live.get(1).getPosition().latitude, 1e-9);
        assertNotNull(map.getMyLocation());
        assertTrue(StatService.getRecordedEvents().contains("view_realtime_bus_in_map {line=300}"));

        // Waits 7.5 seconds, then up to 2 seconds more, for the first bus marker to be replaced.
        phone.waitMs(7500);
        for (int i = 0; i < 10 && buses(map).contains(live.get(0)); i++) phone.waitMs(200);
        List<Marker> later = buses(map);
        assertEquals(2, later.size());
        // The old marker object is gone, so a poll replaces markers rather than moving them.
        assertFalse(later.contains(live.get(0)));

        phone.tap("reverseBtn");
        assertTrue(phone.texts().contains("300路（南桥-东站）"));
        phone.waitMs(1000);
        // A second after reversing, the reversed direction shows no bus markers.
        assertEquals(0, buses(map).size());

        // once the screen is closed, no more polls and no more location fixes reach its map
        phone.tap("reverseBtn");
        for (int i = 0; i < 50 && buses(map).size() < 2; i++) phone.waitMs(200);
        List<Marker> shown = buses(map);
        assertEquals(2, shown.size());
        phone.back();
        assertTrue(phone.top() instanceof SearchActivity);
        // A new fix plus 21 seconds of waiting must leave the closed screen's markers and location
        // unchanged.
        phone.at(39.95, 116.45).waitMs(21000);
        assertEquals(shown, buses(map));
        assertEquals(39.9001, map.getMyLocation().getLatitude(), 1e-9);
    }
}
