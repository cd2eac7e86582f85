/*
 * Callback contract that receives a WeatherInfo object through gotWeatherInfo.
 */
package obnotra;

public interface YahooWeatherInfoListener {
    void gotWeatherInfo(WeatherInfo weatherInfo);
}
