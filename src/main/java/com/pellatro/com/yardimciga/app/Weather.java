package com.pellatro.com.yardimciga.app;

/**
 * One weather reading (current or one forecast day) as WeatherParser fills it: degrees Celsius,
 * the description in the asked language, the icon code and the reporting city.
 */
class Weather {
    float temperature;
    float maxTemperature;
    float minTemperature;
    float morningTemperature;
    float eveningTemperature;
    float nightTemperature;
    float humidity;
    float pressure;
    float windSpeed;
    float cloudiness;
    float rain;
    float snow;
    int feelsLike;
    float longitude;
    float longitudeAlt;
    int sunrise;
    int sunset;
    String country = "";
    String cityName = "";
    String main = "";
    String description = "";
    String icon = "";
}
