/*
 * Robolectric tests of start-up and city switching, with StubServers started once for the class.
 * The first test checks what onCreate loads: the Shanghai line list, the city list in its served
 * order, and the city_list.json cache. The second switches city twice from the home screen and
 * checks the current city, the saved preference, the on-screen texts and the StatService
 * switch_city events.
 */
package com.dalviria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalviria.utils.CityUtils;
import com.dalviria.utils.IOUtils;
import com.dalviria.utils.PreferenceHelper;
import com.tencent.stat.StatService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Start-up against the stand-in servers, and changing the city. */
@RunWith(RobolectricTestRunner.class)
public class CityTest {
    @BeforeClass
    public static void servers() throws Exception {
        StubServers.start();
    }

    @Test
    public void startupDownloadsCityListAndShanghaiLines() throws Exception {
        Phone.drainIo();
        // HostApplication clears the app's static state before the real onCreate, so the lists
        // checked below come from this run.
        RuntimeEnvironment.getApplication().onCreate();
        Phone.drainIo();
        assertEquals(List.of("20", "49", "71"), DalviRiaApplication.sShanghaiBusLines);
        List<String> names = new ArrayList<>();
        for (CityUtils.City c : CityUtils.sCityList) names.add(c.cityName + "/" + c.cityId);
        assertEquals(List.of("北京/027", "上海/034", "杭州/004", "广州/040", "深圳/014"), names);
        File cache = new File(RuntimeEnvironment.getApplication().getFilesDir(), "city_list.json");
        assertTrue(IOUtils.readFile(cache).contains("\"杭州\""));
    }

    @Test
    public void changeCityFromHomeMenu() throws Exception {
        Phone.drainIo();
        Phone phone = Phone.pastGuide();
        phone.chooseCity("杭州");
        assertEquals("杭州", DalviRiaApplication.sCurrentCity.cityName);
        assertEquals("杭州", PreferenceHelper.getInstance().getSelectedCity());
        assertTrue(phone.texts().contains("杭州"));
        assertTrue(!phone.texts().contains("深圳"));
        // The first switch records unknown as the from city and the second records 杭州, so each
        // event carries the previous choice.
        assertTrue(StatService.getRecordedEvents().contains("switch_city {from_to=unknown - 杭州}"));

        phone.chooseCity("上海");
        assertTrue(StatService.getRecordedEvents().contains("switch_city {from_to=杭州 - 上海}"));
        assertEquals("上海", PreferenceHelper.getInstance().getSelectedCity());
    }
}
