/*
 * Computes the initial great-circle bearing from a location to a fixed destination point, in
 * degrees clockwise from north, with helpers converting between degrees and radians.
 */
package com.galvinex.solat.qibla;

import android.location.Location;
import android.util.Log;

public class QiblatUtils {
    private static final String TAG = "QiblatUtils";

    public static double caculateDirection(Location location) {
        // A null location yields 0, the same value as a due-north bearing.
        if (location == null) return 0;

        double startPointLatitude = location.getLatitude();
        double startPointLongitude = location.getLongitude();
        double destinationLatitude = 21.42667d;
        double destinationLongitude = 39.82611d;

        double y = Math.cos(degreesToRadians(destinationLatitude)) * Math.sin(degreesToRadians(destinationLongitude - startPointLongitude));
        double x = Math.cos(degreesToRadians(startPointLatitude)) * Math.sin(degreesToRadians(destinationLatitude)) - Math.sin(degreesToRadians(startPointLatitude)) * Math.cos(degreesToRadians(destinationLatitude)) * Math.cos(degreesToRadians(destinationLongitude - startPointLongitude));

        // atan2 returns -π..π, so the result lies in -180..180; for example, a start on the
        // equator at the destination's longitude gives y = 0 and x > 0, hence 0.
        double brng = radiansToDegrees(Math.atan2(y, x));

        Log.d(TAG, "caculateDirection: " + brng);

        return brng;
    }

    private static double degreesToRadians(double degrees) {
        return degrees * Math.PI / 180d;
    }

    private static double radiansToDegrees(double radians) {
        return radians * 180d / Math.PI;
    }
}
