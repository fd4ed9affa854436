/* Stand-in for the AMap SDK (not served here): called members only, computed from stubs/data.json. */
package com.amap.api.services.route;

/** Only bus routes are planned here. */
public class RideRouteResult {
}
