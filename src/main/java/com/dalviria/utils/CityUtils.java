/*
 * Keeps the shared city list that ConfigFetcher.parseCityList fills and looks up a city by a
 * loosely matching name.
 */
package com.dalviria.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class CityUtils {
  public static class City {
    public String pinyin;
    public String cityName;
    public String cityId;
    public int supportSubway;
  }

  public static List<City> sCityList = new ArrayList<City>();

  public static City findCity(String cityName) {
    City ret = null;
    /*
     * 从sCityList中查找下cityName是包含在城市的名字当中的
     * 比如：北京市
     *       北京
     */
    if (!TextUtils.isEmpty(cityName)) {
      for (City city : sCityList) {
        // The first city in list order whose name equals the query, contains it or is contained in
        // it wins, so 北京市 matches a 北京 entry; null or empty input returns null.
        if (TextUtils.equals(city.cityName, cityName) || cityName.contains(city.cityName) || city.cityName.contains(cityName)) {
          ret = city;
          break;
        }
      }
    }

    return ret;
  }
}
