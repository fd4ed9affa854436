/*
 * Holds process-wide query state in static fields and fetches the direction options of a bus line.
 * getLineDir sends a GET with the line name appended as given and hands a 200 response body to
 * getLineDirs, which parses the XML into LineDir items. getLineDir returns null for any other
 * status or an IOException, while a parse error ends with the items read so far. Two helpers trim
 * suffixes from station names.
 */
package com.dalviria.utils;

import android.text.TextUtils;
import android.util.Xml;

import com.dalviria.model.BusTime;
import com.dalviria.model.LineDir;
import com.dalviria.model.NearbyStation;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class BusQueryUtils {
  public static String sBusNumber;

  public static int sSelectedPosition;

  public static List<NearbyStation> sNearbyStations;

  public static List<String> sStations;

  public static List<String> sShanghaiStations;

  public static List<BusTime> sBusTimes;

  public static String sStartEndTime;

  public static final String QUERY_HISTORY_KEY = "query_history";

  public static List<LineDir> getLineDir(String lineName) {
    // 获取数据
    String path = "http://www.bjbus.com/home/ajax_rtbus_data.php?act=getLineDirOption&selBLine=";
    try {
      URL url = new URL(path + lineName);
      HttpURLConnection connection = (HttpURLConnection) url.openConnection();
      connection.setRequestMethod("GET");
      if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
        InputStream inputStream = connection.getInputStream();
        // 上面建立了一个通过get方式的请求通道
        // 下面则可以对xml文件进行解析
        List<LineDir> lineDirs = getLineDirs(inputStream);
        connection.disconnect();
        return lineDirs;
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    return null;
  }
  /**
   * Walks the pull-parser events and, for each option tag whose value attribute is not the empty
   * string, keeps the text between the first '(' and the first ')' of its body; a missing
   * attribute reads as null and is still processed. For example, x(ab)y gives start 1, end 4 and
   * the direction ab.
   */
  public static List<LineDir> getLineDirs(InputStream inputStream) {
    List<LineDir> lineDirs = new ArrayList<LineDir>();

    try {
      XmlPullParser parser = Xml.newPullParser();
      parser.setInput(inputStream, "utf-8");

      int type = parser.getEventType();

      while (type != XmlPullParser.END_DOCUMENT) {
        switch (type) {
          case XmlPullParser.START_DOCUMENT:
            break;
          case XmlPullParser.START_TAG:
            if ("option".equals(parser.getName())) {
              String value = parser.getAttributeValue(null, "value");
              if (!"".equals(value)) {
                // Option text without parentheses is skipped; parsing goes on.
                String name = parser.nextText();
                int start = name.indexOf('(');
                int end = name.indexOf(')');
                if (start == -1 || end < start) {
                  break;
                }
                LineDir lineDir = new LineDir(value, name.substring(start + 1, end));

                lineDirs.add(lineDir);
              }
            }
            break;

          case XmlPullParser.END_TAG:
            break;

          default:
            break;
        }

        // nextText leaves the parser on the option's end tag, so next() moves on to the following
        // element.
        type = parser.next();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return lineDirs;
  }

  /**
   * Cuts at the last 路 and drops everything from it on: 12路 becomes 12, A路B路 becomes A路B; null or
   * empty input is returned as is.
   */
  public static String removeLastLu(String oriStation) {
    String ret = oriStation;
    if (!TextUtils.isEmpty(ret)) {
      if (ret.contains("路")) {
        ret = ret.substring(0, ret.lastIndexOf("路"));
      }
    }

    return ret;
  }

  /**
   * Cuts at the first (公交站), dropping it and anything after; a name without it comes back
   * unchanged.
   */
  public static String removeGongjiaozhan(String oriStation) {
    String ret = oriStation;
    if (!TextUtils.isEmpty(ret)) {
      if (ret.contains("(公交站)")) {
        ret = ret.substring(0, ret.indexOf("(公交站)"));
      }
    }

    return ret;
  }
}
