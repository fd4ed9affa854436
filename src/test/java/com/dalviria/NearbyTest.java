/*
 * Drives the home screen's nearby-stations view through the Phone that PhoneTest launches past the
 * guide, with the servers started once for the class. Each test answers the location permission,
 * places the device with phone.at, then lets 2.5 s of looper time pass so the answers arrive. It
 * then checks the screen texts, the static nearby list and the current city. The cases are a
 * denial later granted in settings, sorting and expanding nearby stations with the city-switch
 * dialog, opening a line from a nearby row, and a city missing from the city list.
 */
package com.dalviria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.LocationManager;

import com.dalviria.utils.PermissionUtil;
import com.dalviria.utils.PreferenceHelper;
import com.tencent.stat.StatService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** The location permission, the stations near the device, a line without real time. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class NearbyTest extends PhoneTest {
    @BeforeClass
    public static void servers() throws Exception {
        // Runs once before any test here; PhoneTest's @Before then drains the IO thread and
        // relaunches for every test.
        StubServers.start();
    }

    @Test
    public void permissionDeniedThenGrantedInSettings() throws Exception {
        // Denying also calls the top activity's onRequestPermissionsResult with request code 100
        // and both results denied, which is what brings up the prompt.
        phone.permission(false);
        see("没有定位权限，点击开启");
        phone.tap("没有定位权限，点击开启");
        // Phone records the action of every started intent outside the app in opened, so the last
        // entry is the settings screen the first tap opened.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", phone.opened.get(phone.opened.size() - 1));

        // With the rationale flag set for the first runtime permission, the same prompt must ask
        // for the permission again, with code 100, instead of opening settings.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(PermissionUtil.RUNTIME_PERMISSIONS[0], true);
        phone.tap("没有定位权限，点击开启");
        assertEquals(100, shadowOf(phone.top()).getLastRequestedPermission().requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtil.RUNTIME_PERMISSIONS);
        // Pausing, stopping and resuming the activity after the grant is enough for locating to
        // start, with no further tap.
        phone.leaveAndReturn();
        see("正在定位…");
        // waitMs(2500) runs 25 steps, each sleeping 50 ms of real time and moving the main looper
        // 100 ms, so the IO thread and servers can answer.
        phone.at(39.9001, 116.4001).waitMs(2500);
        see("东站 (14m)");
    }

    @Test
    public void stationsNearTheDevice() throws Exception {
        phone.permission(true);
        see("正在定位…");
        phone.at(39.9001, 116.4001).waitMs(2500);
        see("东站-南桥");
        List<String> texts = phone.texts();
        List<com.dalviria.model.NearbyStation> nearby = com.dalviria.utils.BusQueryUtils.sNearbyStations;
        // Eight stations, each no farther than the next; equal distances pass.
        assertEquals(8, nearby.size());
        for (int i = 1; i < nearby.size(); i++) assertTrue(nearby.get(i - 1).distance <= nearby.get(i).distance);
        int at = texts.indexOf("东站 (14m)");
        // After the station header come line and direction pairs: three lines collapsed, then the
        // expand text.
        assertEquals(List.of("300路", "东站-南桥", "52路", "东站-湖畔", "1路", "东站-广场", "展开"), texts.subList(at + 1, at + 8));
        phone.tap("展开");
        at = phone.texts().indexOf("东站 (14m)");
        // Once expanded, the fourth pair and the collapse text follow the first three pairs, at
        // at+7 to at+9.
        assertEquals(List.of("8路", "东站-湖畔", "收起"), phone.texts().subList(at + 7, at + 10));

        assertEquals("北京", DalviRiaApplication.sCurrentCity.cityName);
        assertEquals("北京", PreferenceHelper.getInstance().getSelectedCity());
        assertTrue(phone.texts().contains("北京"));

        // A point with no stations nearby gives the retry text, and tapping it locates again at
        // the newly set point.
        phone.at(0.5, 0.5).tap("locate").waitMs(2500);
        see("附近没有找到公交站，点击重试");
        phone.at(31.2301, 121.4701).tap("附近没有找到公交站，点击重试").waitMs(2500);
        see("人民广场 (14m)");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("定位到您在上海，是否切换到上海？", shadowOf(dialog).getMessage().toString());
        phone.tap("确定");
        assertEquals("上海", DalviRiaApplication.sCurrentCity.cityName);

        phone.at(39.9001, 116.4001).tap("locate").waitMs(2500);
        see("东站 (14m)");
        // The latest dialog is the same object, so going back to the first city creates no new
        // switch dialog and the city stays as chosen.
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("上海", DalviRiaApplication.sCurrentCity.cityName);

        // the home screen closed, the device's location is no longer followed
        phone.back();
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Leaving the home screen must unregister every location listener.
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void nearbyLineOpensWithItsStationSelected() throws Exception {
        phone.permission(true);
        phone.at(39.9031, 116.4051).waitMs(2500);
        see("中街 (14m)");
        see("东站-南桥");
        phone.tap("300路");
        assertTrue(phone.top() instanceof SearchActivity);
        see("中街暂无车辆，约6分钟一班");
        // The event records the line, the city code and the station name with the suffix that
        // BusQueryUtils.removeGongjiaozhan strips.
        assertTrue(StatService.getRecordedEvents().contains(
                "search_bus_line_from_nearby_station {bus_line=300路, city_code=010, station_name=中街(公交站)}"));
    }

    /** A station in a city that the city list lacks: its line's stations, no real time. */
    @Test
    public void lineWithoutRealTime() throws Exception {
        phone.permission(true);
        phone.at(39.1301, 117.2001).waitMs(2500);
        see("海河 (14m)");
        see("海河-古街");
        // The located city is absent from the city list, so no current city is set.
        assertNull(DalviRiaApplication.sCurrentCity);
        phone.tap("T1路");
        see("该城市暂不支持实时公交");
        List<String> texts = phone.texts();
        assertTrue(texts.toString(), texts.containsAll(List.of("T1", "海河-古街", "6:00 - 20:00", "海河", "古街")));
        // A line without real time shows no reverse button.
        assertFalse(phone.find("reverseBtn") != null);
    }
}
