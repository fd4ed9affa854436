/*
 * Drives the route planning screen with the phone helper from PhoneTest and checks the screen's
 * texts, in order, and the events StatService records. The first test plans from the device's
 * position, swaps the two ends, then opens a route's detail; the second picks one end only, then a
 * place with no route, and checks the saved search history.
 */
package com.dalviria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dalviria.utils.PreferenceHelper;
import com.tencent.stat.StatService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** Route planning, a route's detail, and the usage events on the way. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class RouteTest extends PhoneTest {
    /**
     * Taps the field with the given id, types the place into the search box and taps the place
     * once it is listed, which sets that field.
     */
    private void pick(String end, String place) throws InterruptedException {
        phone.tap(end).input("search_input_edit", place);
        phone.tapWhenShown(place);
    }

    @Test
    public void routesFromMyPosition() throws Exception {
        // Permission and a fix come before the wait, so the start field can fill in 我的位置 without a
        // pick.
        phone.permission(true);
        phone.at(39.9001, 116.4001).waitMs(2500);
        phone.tap("路线规划");
        assertTrue(phone.texts().contains("我的位置"));
        pick("station_end", "北门");
        see("300路");
        List<String> texts = phone.texts();
        // The row is found by its line name, so the check holds wherever the route sits in the
        // list.
        int at = texts.indexOf("300路");
        assertEquals(List.of("300路", "4分钟", "1.6公里", "步行14米", "2元"), texts.subList(at, at + 5));
        assertTrue(texts.contains("1路"));
        assertTrue(StatService.getRecordedEvents().contains("query_bus_route {end=北门, from=我的位置}"));

        phone.tap("交换");
        phone.waitMs(500);
        texts = phone.texts();
        assertEquals(List.of("北门", "我的位置"), texts.subList(0, 2));
        assertTrue(StatService.getRecordedEvents().contains("query_bus_route {end=我的位置, from=北门}"));
        assertTrue(texts.contains("300路"));

        phone.tap("300路");
        assertTrue(phone.top() instanceof NavDetailActivity);
        assertEquals(List.of("北门", "北门", "300路(南桥-东站)", "3站", "展开", "首班 5:30　末班 23:00", "东站", "步行14米，约11秒", "我的位置"),
                phone.texts());
        phone.tap("展开");
        // Expanding adds the middle stops 西口 and 中街 before 东站 and turns 展开 into 收起.
        assertEquals(List.of("北门", "北门", "300路(南桥-东站)", "3站", "收起", "首班 5:30　末班 23:00", "西口", "中街", "东站",
                "步行14米，约11秒", "我的位置"), phone.texts());
        phone.tap("收起");
        assertFalse(phone.texts().contains("西口"));
        assertTrue(StatService.getRecordedEvents().contains("view_bus_route_detail"));
        assertTrue(StatService.getRecordedEvents().contains("resume NavDetailActivity"));
    }

    @Test
    public void noRouteAndPickedPlaces() throws Exception {
        // Events recorded before this test are counted, so the check below looks only at events
        // this test adds.
        int events = StatService.getRecordedEvents().size();
        phone.tap("路线规划");
        pick("station_start", "北门");
        // With only the start picked, the loading indicator stays hidden and no route query is
        // recorded.
        assertEquals(View.INVISIBLE, phone.find("nav_results").getRootView().findViewById(R.id.loading_progress).getVisibility());
        List<String> all = StatService.getRecordedEvents();
        assertFalse(all.subList(events, all.size()).toString().contains("query_bus_route"));

        pick("station_end", "外滩");
        see("没有找到合适的公交路线");
        String history = PreferenceHelper.getInstance().getString("station_search_history", "");
        // History holds semicolon-separated name:lat:lon entries with the latest pick first, so 外滩
        // comes before 北门.
        assertTrue(history, history.startsWith("外滩:31.24:121.49;北门:39.909:116.415"));

        phone.tap("station_end");
        phone.waitMs(1500);
        assertEquals(List.of("外滩", "北门"), phone.texts().subList(phone.texts().size() - 4, phone.texts().size() - 2));

        // typed text with a colon is no picked place: the end stays
        phone.type("search_input_edit", "北:门");
        assertEquals("外滩", ((android.widget.TextView) phone.find("station_end")).getText().toString());
    }
}
