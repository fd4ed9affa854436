/*
 * Loads the city list into CityUtils.sCityList. downloadCityList fetches JSON, parses it and
 * caches the raw text under CITY_LIST_FILE_NAME; any exception on that path instead parses the
 * bundled asset of the same name. parseCityList reads data.allRealtimeCity and rebuilds the list
 * with two fixed entries appended.
 */
package com.dalviria.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigFetcher {
  private static final String CONFIG_UPDATE_TIME_STAMP = "config_update_time_stamp";

  public static final String CITY_LIST_FILE_NAME = "city_list.json";

  /**
   * Does blocking network I/O, so it must run off the main thread. A network error, an error
   * status or an empty body falls back to the bundled asset.
   */
  public static void downloadCityList() {
    String url = "https://web.chelaile.net.cn/cdatasource/citylist";
    HttpClient client = new DefaultHttpClient();
    InputStream is = null;

    try {
      HttpGet get = new HttpGet(url);
      HttpResponse response = client.execute(get);
      // A non-200 status is thrown as an IOException so it takes the same asset fallback as a
      // network error.
      if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
        throw new IOException("status " + response.getStatusLine().getStatusCode());
      }
      is = response.getEntity().getContent();
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[8192];
      int count;
      while ((count = is.read(buffer)) != -1) {
        out.write(buffer, 0, count);
      }

      if (out.size() == 0) {
        throw new IOException("empty response");
      }

      // The bytes are decoded with the platform default charset.
      String result = new String(out.toByteArray());

      // parseCityList catches its own errors, so a body that is not the expected JSON is still
      // written to the cache and does not trigger the fallback.
      parseCityList(result);

      IOUtils.writeData(ContextUtils.getApplicationContext(), CITY_LIST_FILE_NAME, result);

    }  catch (Exception e) {
      e.printStackTrace();
      // If parsing succeeded but writeData threw, this branch parses the asset too, and a
      // successful asset parse replaces the downloaded list.
      try {
        InputStream inputStream =
            ContextUtils.getApplicationContext().getAssets().open(CITY_LIST_FILE_NAME);
        String config = IOUtils.readFile(inputStream);
        parseCityList(config);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    } finally {
      // The stream is closed and the client shut down on every path, success or fallback.
      if (is != null) {
        try {
          is.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      client.getConnectionManager().shutdown();
    }
  }

  public static void parseCityList(final String cityListStr) {
    // Entries go into a local list first, and sCityList is cleared only after all of them parse,
    // so malformed JSON, a missing data object or array, or a non-object element leaves the
    // existing list untouched.
    List<CityUtils.City> cityList = new ArrayList<CityUtils.City>();

    try {
      JSONObject object = new JSONObject(cityListStr);
      JSONObject data = object.optJSONObject("data");
      if (data == null) {
        return;
      }

      JSONArray array = data.optJSONArray("allRealtimeCity");
      if (array == null) {
        return;
      }

      for (int i = 0; i < array.length(); ++i) {
        JSONObject cityObject = array.getJSONObject(i);
        CityUtils.City city = new CityUtils.City();
        // The opt getters fill absent fields with an empty string or 0 rather than failing.
        city.pinyin = cityObject.optString("pinyin");
        city.cityName = cityObject.optString("cityName");
        city.cityId = cityObject.optString("cityId");
        city.supportSubway = cityObject.optInt("supportSubway");
        cityList.add(city);
      }

      // Clearing before the additions keeps repeated calls from stacking duplicates; the two fixed
      // entries go after the parsed ones, so findCity's first-match search reaches them last.
      CityUtils.sCityList.clear();
      CityUtils.sCityList.addAll(cityList);

      CityUtils.City city = new CityUtils.City();
      city.cityId = "040";
      city.cityName = "广州";
      city.pinyin = "guangzhou";
      city.supportSubway = 1;
      CityUtils.sCityList.add(city);

      city = new CityUtils.City();
      city.cityId = "014";
      city.cityName = "深圳";
      city.pinyin = "shenzhen";
      city.supportSubway = 1;
      CityUtils.sCityList.add(city);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
