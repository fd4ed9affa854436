/*
 * Exercises line search in three cities through Phone: choose a city from the home menu, open
 * search, then type or tap. Suggestions and the bus icons are read straight from the RecyclerView
 * rows that are laid out. Because answers come back on the IO thread, the helpers poll, advancing
 * the looper each time. The tests cover suggestion order and bolding, line pages with their
 * stations, buses, tips text and reversal, messages for unknown lines, and the query history kept
 * in preferences as line,direction pairs joined by semicolons.
 */
package com.dalviria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalviria.utils.PreferenceHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Suggestions, real-time lines in the three kinds of city, history. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class RealtimeTest extends PhoneTest {
    @BeforeClass
    public static void servers() throws Exception {
        // Once for the class; PhoneTest relaunches the app before each test.
        StubServers.start();
    }

    private Phone search(String city) {
        // chooseCity taps the home menu, the change-city entry and the name; then the search entry
        // opens the search screen.
        return phone.chooseCity(city).tap("搜索公交线路");
    }

    private String tips() {
        // find returns null when tipsTV is not shown, so this throws a NullPointerException then.
        return ((TextView) phone.find("tipsTV")).getText().toString();
    }

    /** Waits, up to 10 s, for the suggestion rows as shown, "*" around the bold part. */
    private void suggestions(List<String> expected) throws InterruptedException {
        List<String> rows = null;
        // rows starts null, so at least one round runs; up to 50 rounds of waitMs(200), 10 s of
        // looper time, until the rows match.
        for (int i = 0; i < 50 && !expected.equals(rows); i++) {
            phone.waitMs(200);
            rows = rows();
        }
        // Asserting the last rows read makes a failure show what the list held.
        assertEquals(expected, rows);
    }

    private List<String> rows() {
        RecyclerView list = (RecyclerView) phone.find("ytm_search_hot_words");
        List<String> out = new ArrayList<>();
        // Only the children laid out on the 1000dp-high screen are read, not every item the
        // adapter holds.
        for (int i = 0; i < list.getChildCount(); i++) {
            CharSequence text = ((TextView) list.getChildAt(i).findViewById(R.id.ytm_hot_word_text)).getText();
            String row = text.toString();
            if (text instanceof Spanned) {
                for (StyleSpan span : ((Spanned) text).getSpans(0, text.length(), StyleSpan.class)) {
                    int s = ((Spanned) text).getSpanStart(span), e = ((Spanned) text).getSpanEnd(span);
                    // Each bold span of positive length is wrapped in asterisks; for "52路" bold
                    // from 0 to 1 the row reads "*5*2路".
                    if (span.getStyle() == Typeface.BOLD && e > s) row = row.substring(0, s) + "*" + row.substring(s, e) + "*" + row.substring(e);
                }
            }
            out.add(row);
        }
        return out;
    }

    /** The drawables of the bus icons shown, top to bottom. */
    private List<Integer> shownBusIcons() {
        RecyclerView list = (RecyclerView) phone.find("ytm_search_result");
        List<Integer> icons = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView icon = list.getChildAt(i).findViewById(R.id.busIcon);
            // Hidden icons are skipped, and each shown one is named by the resource id its
            // drawable came from.
            if (icon.getVisibility() == View.VISIBLE) icons.add(shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        return icons;
    }

    @Test
    public void beijingSuggestionsFromLocalLinesThenStations() throws Exception {
        search("北京").input("ytm_search_input_edit", "5");
        // "5" matches the start of a local line name, and that part is bold.
        suggestions(List.of("*5*2路"));
        phone.input("ytm_search_input_edit", "");
        // Empty input lists every local line: 1, 8, 52, 300.
        suggestions(List.of("1路", "8路", "52路", "300路"));
        phone.input("ytm_search_input_edit", "湖畔");
        // A station name yields the lines through it, with no bold part.
        suggestions(List.of("52路", "8路"));
    }

    @Test
    public void shanghaiAndOtherCitySuggestions() throws Exception {
        search("上海").input("ytm_search_input_edit", "7");
        suggestions(List.of("*7*1路"));
        phone.back().chooseCity("杭州").tap("搜索公交线路").input("ytm_search_input_edit", "y");
        suggestions(List.of("Y7路"));
        // Y7 has a bus on its way to the first station
        phone.tap("Y7路");
        see("湖滨 - 吴山");
        phone.tap("reverseBtn");
        // On this line reverse only raises the toast asserted here.
        assertEquals("单程车", ShadowToast.getTextOfLatestToast());

        // back in Shanghai, its lines are still there, and a station finds the lines through it
        phone.back().chooseCity("上海").tap("搜索公交线路").input("ytm_search_input_edit", "7");
        // Switching to Hangzhou and back keeps the Shanghai lines for suggestions.
        suggestions(List.of("*7*1路"));
        phone.input("ytm_search_input_edit", "徐家汇");
        suggestions(List.of("49路"));
    }

    @Test
    public void beijingLine() throws Exception {
        search("北京").type("ytm_search_input_edit", "300");
        see("东站-南桥");
        see("东站暂无车辆，约6分钟一班");
        assertTrue(phone.texts().contains("05:30-23:00"));
        // one bus between two stations, one standing at a station
        assertEquals(List.of(R.drawable.busc, R.drawable.bus_static), shownBusIcons());
        // The history entry stores the number without 路 and the direction, joined by a comma.
        assertEquals("300,东站-南桥", PreferenceHelper.getInstance().getString("query_history", ""));

        phone.tap("西口");
        see("已选：西口\n最近一辆车距西口还有1站\n200米，约6分钟一班");

        ((TextView) phone.find("tipsTV")).setText("");
        phone.waitMs(7500);
        // Clearing tipsTV and waiting 7.5 s shows that a refresh within that time writes the same
        // three lines back.
        assertEquals("已选：西口\n最近一辆车距西口还有1站\n200米，约6分钟一班", tips());

        phone.tap("reverseBtn");
        see("南桥-东站");
        // After reversing, the selected station stays selected, now with no bus and no interval.
        see("西口暂无车辆，暂无发车间隔");

        // Tapping the search words returns to the input, so a second query can be typed on the
        // same screen.
        phone.tap("ytm_search_result_words").type("ytm_search_input_edit", "999");
        see("没有找到999路的信息");
    }

    @Test
    public void shanghaiLine() throws Exception {
        search("上海").type("ytm_search_input_edit", "49");
        see("人民广场-龙华");
        see("计划发车    49路    05:20\n计划发车    49路    05:40\n");
        assertTrue(phone.texts().contains("05:00-22:00"));
        List<String> rows = phone.texts().subList(phone.texts().indexOf("人民广场"), phone.texts().size());
        // From the first station to the end: station names, with a plate number between the two
        // stations where the bus is.
        assertEquals(List.of("人民广场", "淮海路", "沪A4901", "徐家汇", "龙华"), rows);

        phone.tap("徐家汇");
        see("徐家汇：最近一辆车还有1站，0.30公里，约42秒");

        phone.tap("reverseBtn");
        see("龙华-人民广场");
        see("计划发车    49路    05:30\n计划发车    49路    05:50\n");

        phone.tap("ytm_search_result_words").type("ytm_search_input_edit", "404");
        see("没有找到404路的信息");
    }

    /** A new search, the bus waiting at the first station: the first answer names that station. */
    @Test
    public void shanghaiBusAtFirstStation() throws Exception {
        search("上海").type("ytm_search_input_edit", "20");
        // Only the start is checked, so the distance and time that follow may be anything.
        see("静安寺：最近一辆车还有");
    }

    @Test
    public void otherCityLineFromSuggestion() throws Exception {
        search("杭州").input("ytm_search_input_edit", "k");
        // Two rows with the same name are expected.
        suggestions(List.of("K1路", "K1路"));
        phone.tap("K1路");
        see("武林门 - 灵隐");
        assertTrue(phone.texts().contains("06:00 - 21:30"));
        assertEquals("等待发车", tips());
        // Both buses show the same icon.
        assertEquals(List.of(R.drawable.busc, R.drawable.busc), shownBusIcons());

        phone.tap("断桥");
        see("断桥：最近一辆车还有1站，0.40公里，约50秒");
        phone.tap("灵隐");
        see("灵隐：车辆即将进站");

        phone.tap("reverseBtn");
        see("灵隐 - 武林门");
        see("等待发车");
        // The reversed title replaces the first one; it is not shown beside it.
        assertFalse(phone.texts().contains("武林门 - 灵隐"));
    }

    /** History: newest first, no duplicates, at most 10; a row's tap queries that line by name. */
    @Test
    public void queryHistory() throws Exception {
        phone.chooseCity("杭州").tap("查询历史");
        assertTrue(phone.texts().contains("暂无记录"));
        StringBuilder old = new StringBuilder();
        // Ten entries, L1,d to L10,d, separated by semicolons: the history is full.
        for (int i = 1; i <= 10; i++) old.append(i > 1 ? ";" : "").append("L").append(i).append(",d");
        PreferenceHelper.getInstance().putString("query_history", old.toString());

        phone.tap("搜索公交线路").input("ytm_search_input_edit", "k");
        phone.tapWhenShown("K1路");
        see("武林门 - 灵隐");
        phone.back().tap("附近公交站").tap("查询历史");
        List<String> texts = phone.texts();
        assertTrue(texts.toString(), texts.indexOf("K1路") < texts.indexOf("L1路"));
        assertFalse(texts.contains("暂无记录"));
        String[] stored = PreferenceHelper.getInstance().getString("query_history", "").split(";");
        // With K1 added first, the list stays at 10, so L10 is dropped and L9 is last.
        assertEquals(10, stored.length);
        assertEquals("K1,武林门 - 灵隐", stored[0]);
        assertEquals("L9,d", stored[9]);

        phone.tap("K1路");
        assertTrue(phone.top() instanceof SearchActivity);
        see("武林门 - 灵隐");
        assertEquals("等待发车", tips());
        // Querying K1 again from history adds no duplicate: still 10 entries, with K1 first.
        assertEquals(10, PreferenceHelper.getInstance().getString("query_history", "").split(";").length);
        assertEquals("K1,武林门 - 灵隐", PreferenceHelper.getInstance().getString("query_history", "").split(";")[0]);
    }
}
