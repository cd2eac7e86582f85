/*
 * Distance helper that treats the earth as a sphere of fixed radius.
 */
package common;

public class LocationUtils {
    private static final double EARTH_RADIUS = 6371000;

    /**
     * Great-circle (haversine) distance in metres between two points given in degrees.
     */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // asin(sqrt(a)) is half the central angle; e.g. points one degree of latitude apart give
        // about 111,195 m.
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(a));
    }
}
