// Stand-in for the weather library's YahooWeather (package obnotra): the weather service behind it is
// gone, so every query answers as a failed one, with a null WeatherInfo.
package obnotra;

import android.content.Context;

public class YahooWeather {

    public enum UNIT {CELSIUS}

    public enum SEARCH_MODE {GPS}

    public static YahooWeather getInstance(int connectTimeout, int socketTimeout, boolean isDebuggable) {
        return new YahooWeather();
    }

    public void setNeedDownloadIcons(boolean needDownloadIcons) {
    }

    public void setUnit(UNIT unit) {
    }

    public void setSearchMode(SEARCH_MODE searchMode) {
    }

    public void queryYahooWeatherByGPS(Context context, YahooWeatherInfoListener listener) {
        listener.gotWeatherInfo(null);
    }
}
