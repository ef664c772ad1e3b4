/*
 * Maps weather JSON strings onto Weather objects. One method reads a single day of a forecast
 * list, the other reads a current-conditions object. Both derive feelsLike from temperature and
 * humidity. Only a malformed top-level JSON string throws to the caller. Later lookup failures are
 * printed, and a partly filled Weather is returned with every field set before the failure.
 */
package com.pellatro.com.yardimciga.app;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class WeatherParser {
    /**
     * Both inputs are truncated to ints before the call. For 30 degrees and 50% humidity, vp is
     * about 21.17, so the result is 30 + 6.2 = 36.2, truncated to 36.
     */
    private static int calculateFeelsLike(int temp, int humidity) {
        double TempC = (double) temp;
        // vapor pressure (hPa) from saturation vapor pressure and relative humidity
        double vp = Math.pow(10.0, 7.5 * TempC / (237.7 + TempC)) * 6.112 * humidity / 100.0;
        // humidex: temperature plus 5/9 of the vapor pressure above 10 hPa
        return Double.valueOf(TempC + (vp - 10.0) * 5.0 / 9.0).intValue();

    }

    private static float getFloat(String name, JSONObject json) throws JSONException {
        return (float) json.getDouble(name);
    }

    private static int getInt(String name, JSONObject json) throws JSONException {
        return json.getInt(name);
    }

    private static JSONObject getObject(String name, JSONObject json) throws JSONException {
        return json.getJSONObject(name);
    }

    private static String getString(String name, JSONObject json) throws JSONException {
        return json.getString(name);
    }

    /**
     * Reads the entry at index dayCount - 1 of "list", except that dayCount 0 also reads index 0.
     * An index beyond the list is caught, leaving an empty Weather.
     */
    public static Weather parseForecast(String weatherJson, int dayCount) throws JSONException {
        Weather weather = new Weather();

        JSONObject obj = new JSONObject(weatherJson);

        try {

            JSONArray forecastList;

            forecastList = obj.getJSONArray("list");
            // Both 0 and 1 select the first entry; 3 selects index 2.
            JSONObject jsonWeather = forecastList.getJSONObject(dayCount == 0 ? dayCount : dayCount - 1);

            JSONObject jsonTemp = getObject("temp", jsonWeather);

            weather.maxTemperature = getFloat("max", jsonTemp);
            weather.minTemperature = getFloat("min", jsonTemp);
            weather.eveningTemperature = getFloat("eve", jsonTemp);
            weather.nightTemperature = getFloat("night", jsonTemp);
            weather.morningTemperature = getFloat("morn", jsonTemp);
            weather.temperature = getFloat("day", jsonTemp);

            weather.pressure = getFloat("pressure", jsonWeather);
            weather.humidity = getFloat("humidity", jsonWeather);

            weather.windSpeed = getFloat("speed", jsonWeather);

            weather.cloudiness = getFloat("clouds", jsonWeather);


            // Must run after temperature and humidity are read, since it uses both.
            weather.feelsLike = calculateFeelsLike((int)weather.temperature, (int)weather.humidity);
            JSONArray weatherArray = jsonWeather.getJSONArray("weather");
            if (weatherArray.length() > 0) {
                JSONObject jsonCondition = weatherArray.getJSONObject(0);
                weather.description = getString("description", jsonCondition);
                weather.main = getString("main", jsonCondition);
                weather.icon = getString("icon", jsonCondition);
            }

            // Rain and snow are optional in an entry, so they are read only when present.
            if(jsonWeather.has("rain")){

                weather.rain = getFloat("rain", jsonWeather);
            }

            if(jsonWeather.has("snow")){
                weather.snow = getFloat("snow", jsonWeather);
            }

            // The city comes from the top-level object, not from the day entry.
            JSONObject jsonCity = obj.getJSONObject("city");
            weather.cityName = getString("name", jsonCity);


        } catch (Exception e) {
            e.printStackTrace();
        }

        return weather;
    }

    /**
     * Returns null when a top-level "message" contains "rror". Missing "coord", "main" or "wind"
     * is caught and returns an empty Weather. Failures in the inner block keep the fields already
     * set.
     */
    public static Weather parseCurrentWeather(String weatherJson) throws JSONException {
        Weather weather = new Weather();

        JSONObject obj = new JSONObject(weatherJson);


        try {

            if(obj.has("message")){
                String message = obj.getString("message");
                if(message.contains("rror")) return null;
            }
            JSONObject jsonCoord = getObject("coord", obj);
            JSONObject jsonMain = getObject("main", obj);
            JSONObject jsonWind = getObject("wind", obj);
            // Nested try, so a malformed "rain" block does not stop the fields that follow.
            try{
                if(obj.has("rain")) {
                    JSONObject jsonRain = getObject("rain", obj);
                    if (jsonRain != null) {
                        weather.rain = getFloat("3h", jsonRain);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            try {
                JSONObject jsonClouds = getObject("clouds", obj);

                weather.longitude = getFloat("lon", jsonCoord);
                weather.longitudeAlt = getFloat("lon", jsonCoord);


                JSONObject jsonSys = getObject("sys", obj);

                weather.country = getString("country", jsonSys);
                weather.sunrise = getInt("sunrise", jsonSys);
                weather.sunset = getInt("sunset", jsonSys);


                weather.temperature = getFloat("temp", jsonMain);

                if(jsonMain.has("pressure")) {
                    weather.pressure = getFloat("pressure", jsonMain);
                }
                if(jsonMain.has("humidity")) {
                    weather.humidity = getFloat("humidity", jsonMain);
                }
                if(jsonMain.has("temp_min")) {
                    weather.minTemperature = getFloat("temp_min", jsonMain);
                }
                if(jsonMain.has("temp_max")) {
                    weather.maxTemperature = getFloat("temp_max", jsonMain);
                }
                // A "day" value overrides the "temp" read above.
                if(jsonMain.has("day")) {
                    weather.temperature = getFloat("day",jsonMain);
                }
                if(jsonWind.has("speed")) {
                    weather.windSpeed = getFloat("speed", jsonWind);
                }
                if(jsonClouds.has("all")) {
                    weather.cloudiness = getFloat("all", jsonClouds);
                }

                weather.feelsLike = calculateFeelsLike((int)weather.temperature, (int)weather.humidity);

                JSONArray weatherArray = obj.getJSONArray("weather");

                // Assumes at least one condition entry. An empty array is caught, after feelsLike
                // is set but before main, description, icon and cityName.
                JSONObject jsonCondition = weatherArray.getJSONObject(0);
                weather.main = getString("main", jsonCondition);
                weather.description = getString("description", jsonCondition);
                weather.icon = getString("icon", jsonCondition);

                weather.cityName = getString("name", obj);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return weather;
    }
}
