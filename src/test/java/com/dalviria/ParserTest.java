/*
 * Checks the parsers' failure paths. GzBusClient's private static parsers are called by
 * reflection, and the public parsers of ConfigFetcher and BusQueryUtils are called directly. A
 * line detail or line search missing any required field must give null, not part of a result. A
 * bad city-list body must leave the previous list in place, and a direction option that does not
 * match the expected form is skipped.
 */
package com.dalviria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dalviria.guangzhou.GzBusClient;
import com.dalviria.guangzhou.model.RealtimeResponse;
import com.dalviria.model.LineDir;
import com.dalviria.utils.BusQueryUtils;
import com.dalviria.utils.CityUtils;
import com.dalviria.utils.ConfigFetcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The parsers' error paths: a missing field gives no result, never half a result. */
@RunWith(RobolectricTestRunner.class)
public class ParserTest {
    /**
     * Finds a declared one-String method by name; the null receiver in invoke only works for a
     * static method, and anything it throws arrives wrapped in an InvocationTargetException.
     */
    private static Object call(String method, String json) throws Exception {
        Method m = GzBusClient.class.getDeclaredMethod(method, String.class);
        m.setAccessible(true);
        return m.invoke(null, json);
    }

    /**
     * A station without sid, the smallest one the parser accepts.
     */
    private static final String STATION = "{\"distanceToSp\":0,\"lat\":1,\"lng\":2,\"order\":1,\"sn\":\"A\"}";
    private static final String LINE = "\"line\":{\"direction\":0,\"startSn\":\"A\",\"endSn\":\"B\",\"firstTime\":\"6:00\","
            + "\"lastTime\":\"22:00\",\"lineNo\":\"1\",\"name\":\"1\",\"price\":\"2\"}";

    @Test
    public void lineDetailNeedsEveryField() throws Exception {
        RealtimeResponse ok = (RealtimeResponse) call("parseResponse",
                "{\"jsonr\":{\"data\":{" + LINE + ",\"stations\":[" + STATION + "],\"buses\":[]}}}");
        assertEquals(1, ok.stations.size());
        // The missing sid becomes an empty string, while the fields checked below are required.
        assertEquals("", ok.stations.get(0).sid);
        assertEquals(0, ok.buses.size());
        // Without the buses array the whole response is null, even when the line and stations are
        // complete.
        assertNull(call("parseResponse", "{\"jsonr\":{\"data\":{" + LINE + ",\"stations\":[" + STATION + "]}}}"));
        // Dropping sn from the only station also makes the whole response null.
        assertNull(call("parseResponse", "{\"jsonr\":{\"data\":{" + LINE + ",\"stations\":["
                + STATION.replace(",\"sn\":\"A\"", "") + "],\"buses\":[]}}}"));
        // A failure status with no data gives null, not an exception.
        assertNull(call("parseResponse", "{\"jsonr\":{\"status\":\"fail\"}}"));
    }

    @Test
    public void lineSearchNeedsEveryField() throws Exception {
        String good = "{\"direction\":0,\"startSn\":\"A\",\"endSn\":\"B\",\"lineId\":\"x-0\",\"lineNo\":\"1\",\"name\":\"1\"}";
        assertEquals(2, ((List<?>) call("parseSearchResponse", "{\"jsonr\":{\"data\":{\"lines\":[" + good + "," + good + "]}}}")).size());
        // One of two lines lacks lineId, and the result is null, not a list of one.
        assertNull(call("parseSearchResponse", "{\"jsonr\":{\"data\":{\"lines\":[" + good + ","
                + good.replace("\"lineId\":\"x-0\",", "") + "]}}}"));
    }

    @Test
    public void cityListKeepsThePreviousListOnABadBody() {
        ConfigFetcher.parseCityList("{\"data\":{\"allRealtimeCity\":[{\"cityId\":\"1\",\"cityName\":\"北京\"}]}}");
        // The body names one city, yet three are expected, with 广州 at index 1.
        assertEquals(3, CityUtils.sCityList.size());
        assertEquals("广州", CityUtils.sCityList.get(1).cityName);
        ConfigFetcher.parseCityList("{\"data\":{}}");
        ConfigFetcher.parseCityList("not json");
        // An empty data object and a non-JSON body both leave the three cities.
        assertEquals(3, CityUtils.sCityList.size());
        // findCity matches the name with the trailing 市 to the listed city; a name not listed
        // gives null.
        assertEquals("北京", CityUtils.findCity("北京市").cityName);
        assertNull(CityUtils.findCity("上海"));
    }

    @Test
    public void lineDirectionsSkipABadOption() {
        // Four options: the empty-value placeholder, two in the name(A-B) form, and one without
        // parentheses.
        String xml = "<select><option value=\"\">选择</option><option value=\"0\">1路(A-B)</option>"
                + "<option value=\"1\">1路 B-A</option><option value=\"2\">1路(C-D)</option></select>";
        List<LineDir> dirs = BusQueryUtils.getLineDirs(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        // The placeholder and the option without parentheses are dropped, which leaves values 0
        // and 2.
        assertEquals(2, dirs.size());
        assertEquals("0", dirs.get(0).value);
        // The text kept is the part inside the parentheses.
        assertEquals("A-B", dirs.get(0).text);
        assertEquals("C-D", dirs.get(1).text);
        assertEquals("中关村", BusQueryUtils.removeLastLu("中关村路"));
        assertEquals("西单", BusQueryUtils.removeGongjiaozhan("西单(公交站)"));
    }
}
