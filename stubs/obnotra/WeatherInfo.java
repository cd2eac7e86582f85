// Stand-in for the weather library's WeatherInfo (package obnotra): the result of a weather query.
// The weather service is gone, so no query yields one.
package obnotra;

public class WeatherInfo {

    private int currentCode;

    public int getCurrentCode() {
        return currentCode;
    }
}
