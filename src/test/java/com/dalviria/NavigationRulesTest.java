/*
 * Robolectric tests of rules without screens: NavigationUtils turning a BusRouteResult into
 * NavigationBeans, its time strings, and the nearby-line adapter folding long lists. Bus line
 * items are built from the first direction of a line in BusData, so the station names come from
 * that data.
 */
package com.dalviria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.RouteBusLineItem;
import com.amap.api.services.route.RouteBusWalkItem;
import com.dalviria.adapter.NearbyBusStationAdapter;
import com.dalviria.model.NearbyStation;
import com.dalviria.navigation.NavigationBean;
import com.dalviria.utils.NavigationUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import stubs.BusData;

/** The rules under route planning and the nearby list: route summaries, time formats, folding. */
@RunWith(RobolectricTestRunner.class)
public class NavigationRulesTest {
    private static BusData.Dir dir(String city, String line) {
        return BusData.line(BusData.cityByName(city), line).dirs.get(0);
    }

    /**
     * A null bus gives a step with no bus line, like the walk-only last step.
     */
    private static BusStep step(RouteBusWalkItem walk, RouteBusLineItem bus) {
        List<RouteBusLineItem> buses = new ArrayList<>();
        if (bus != null) buses.add(bus);
        return new BusStep(walk, buses);
    }

    @Test
    public void routeSummary() {
        List<BusStep> steps = new ArrayList<>();
        steps.add(step(new RouteBusWalkItem(120, 100), new RouteBusLineItem(dir("北京", "300"), 0, 2, 1100, 300)));
        steps.add(step(null, new RouteBusLineItem(dir("北京", "52"), 0, 1, 400, 60)));
        steps.add(step(new RouteBusWalkItem(50, 40), null));
        List<BusStep> walkOnly = new ArrayList<>();
        walkOnly.add(step(new RouteBusWalkItem(300, 250), null));
        List<BusPath> paths = new ArrayList<>();
        // Cost 3 is passed through, while duration is the sum of step times: 100 + 300 + 60 + 40 =
        // 500 seconds.
        paths.add(new BusPath(3, 170, 1500, 0, steps));
        paths.add(new BusPath(0, 300, 0, 0, walkOnly));

        List<NavigationBean> beans = NavigationUtils.extractNavigationInfo(new BusRouteResult(paths));
        NavigationBean first = beans.get(0);
        // Bus names are joined with " > " in step order; the walk-only path gives an empty
        // description.
        assertEquals("300路 > 52路", first.description);
        assertEquals(500, first.duration);
        assertEquals(3, first.cost);
        // 100 seconds of walking shows as 1分钟40秒, after the 120 metres.
        assertEquals("步行120米，约1分钟40秒", first.walkBusItems.get(0).walkDescription);
        assertEquals(List.of("中街"), first.walkBusItems.get(0).busItem.passStations);
        assertEquals("西口", first.walkBusItems.get(0).busItem.endStation);
        // The second step has no walk, so its walk text is null rather than empty.
        assertNull(first.walkBusItems.get(1).walkDescription);
        assertEquals("", beans.get(1).description);
        assertEquals(250, beans.get(1).duration);

        // An empty path list gives null, not an empty list.
        assertNull(NavigationUtils.extractNavigationInfo(new BusRouteResult(new ArrayList<>())));
    }

    @Test
    public void timeFormats() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 6);
        c.set(Calendar.MINUTE, 5);
        Date early = c.getTime();
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 30);
        // Hours are not zero-padded and minutes are: 6:05.
        assertEquals("6:05 - 23:30", NavigationUtils.displayStartEndTime(early, c.getTime()));
        // 3725 seconds is 1 hour, 2 minutes and 5 seconds; the flag decides whether the seconds
        // part is kept.
        assertEquals("1小时2分钟5秒", NavigationUtils.createTimeStrInSeconds(3725, true));
        assertEquals("1小时2分钟", NavigationUtils.createTimeStrInSeconds(3725, false));
        // Under a minute gives an empty string when seconds are dropped, and zero gives an empty
        // string even with them.
        assertEquals("", NavigationUtils.createTimeStrInSeconds(45, false));
        assertEquals("", NavigationUtils.createTimeStrInSeconds(0, true));
    }

    @Test
    public void moreThanThreeLinesFold() {
        NearbyBusStationAdapter.BusLineAdapter adapter = new NearbyBusStationAdapter.BusLineAdapter(RuntimeEnvironment.getApplication());
        List<NearbyStation.BusLine> lines = new ArrayList<>();
        for (int i = 0; i < 3; i++) lines.add(new NearbyStation.BusLine());
        adapter.setBusLines(lines);
        assertEquals(3, adapter.getItemCount());
        // Up to three lines are all shown, each as view type 0.
        assertEquals(0, adapter.getItemViewType(2));
        lines.add(new NearbyStation.BusLine());
        lines.add(new NearbyStation.BusLine());
        // With five lines the count stops at four, the last item of view type 1. The adapter reads
        // the list it was given at count time, without another setBusLines call.
        assertEquals(4, adapter.getItemCount());
        assertEquals(1, adapter.getItemViewType(3));
    }
}
