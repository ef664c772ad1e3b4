/*
 * Fetches weather in the background and turns it into an answer. The item name is tried first,
 * then its title; if both fail, a not-found message is shown and listening resumes. Otherwise one
 * integer reading is picked by day and category and fills the category's template. The result is
 * shown as an HTML card or passed as text to a passive listener.
 */
package com.pellatro.com.yardimciga.app;

import android.os.AsyncTask;

import java.util.Locale;

import org.json.JSONException;

class WeatherFetchTask extends AsyncTask {
    final WeatherFetchStarter starter;

    WeatherFetchTask(WeatherFetchStarter starter) {
        this.starter = starter;
    }

    @Override // android.os.AsyncTask
    protected Object doInBackground(Object[] params) {
        Weather weather;
        WeatherLookupTask lookup = this.starter.lookup;
        String city = lookup.item.name;
        try {
            WeatherQuery weatherQuery = lookup.query;
            int day = weatherQuery.day;
            // A positive day is increased by one and written back into the shared query, so day 1
            // becomes 2. The fallback fetch and the later day checks then see 2.
            if (day > 0) {
                weatherQuery.day = day + 1;
            }
            weather = CEYDActivity.fetchWeather(CEYDActivity.appContext, city, weatherQuery.day);
        } catch (JSONException e) {
            e.printStackTrace();
            weather = null;
        }
        if (weather != null && weather.description.compareTo("") != 0) {
            lookup.item.name = city;
        }
        Weather result = weather;
        // The title is retried only when the name lookup threw or returned null. A second failure
        // is only logged.
        if (result == null) {
            try {
                result = CEYDActivity.fetchWeather(CEYDActivity.appContext, lookup.item.title, lookup.query.day);
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        }
        if (result == null) {
            lookup.owner.showText(MessageType.normal, lookup.item.name + " için hava durumu bilgisi bulunamamıştır.", true);
            lookup.owner.resumeListening(true);
        } else {
            // The casts truncate toward zero, so 21.8 degrees gives 21. A future day uses the
            // daily maximum instead.
            double temperature = result.temperature;
            int value = (int) temperature;
            int day = lookup.query.day;
            if (day > 0) {
                value = (int) result.maxTemperature;
            }
            // special day values pick other readings, falling back when the reading is zero
            if (day == -1) {
                // The morning reading is used unless it truncates to zero. For example, a morning
                // reading of 0.6 gives 0, so the minimum is used.
                double morning = result.morningTemperature;
                double fallback = result.minTemperature;
                if (((int) morning) != 0) {
                    fallback = morning;
                }
                value = (int) fallback;
            }
            if (day == -2) {
                // Day -2 prefers the evening reading over the maximum in the same way. Day -3
                // takes the night reading with no fallback.
                double evening = result.eveningTemperature;
                double fallback = result.maxTemperature;
                if (((int) evening) != 0) {
                    fallback = evening;
                }
                value = (int) fallback;
            }
            if (day == -3) {
                value = (int) result.nightTemperature;
            }
            // The category checks run last and overwrite the day-based value. For these
            // categories, the day only affects which forecast was fetched.
            if (lookup.category.equals("HAVA NEM")) {
                value = (int) result.humidity;
            }
            if (lookup.category.equals("HAVA YAĞMUR")) {
                value = (int) result.rain;
            }
            if (lookup.category.equals("HAVA KAR")) {
                value = (int) result.snow;
            }
            if (lookup.category.equals("HAVA BULUT")) {
                value = (int) result.cloudiness;
            }
            if (lookup.category.equals("HAVA RÜZGAR")) {
                value = (int) result.windSpeed;
            }
            if (lookup.category.equals("HAVA HİSSEDİLEN")) {
                value = result.feelsLike;
            }
            String icon = result.icon;
            if (icon != null && icon.length() > 3) {
                result.icon = result.icon.substring(0, 3);
            }
            String iconCode = result.icon;
            ConfigEntry entry = lookup.owner.findCommand(lookup.category);
            String text = "";
            if (entry != null) {
                // A template with %s is filled with the capitalised name, the day name and the
                // value. A non-empty item name is needed for substring(0, 1).
                if (entry.template.contains("%s")) {
                    String template = entry.template;
                    String upperCase = lookup.item.name.substring(0, 1).toUpperCase();
                    text = String.format(template, upperCase + lookup.item.name.substring(1), lookup.query.dayName, String.valueOf(value));
                }
                // The "HAVA NASıL" category refills the template with the lowercased description.
                // Other categories append the raw description, even to empty text when the
                // template lacks %s.
                if (lookup.category.equals("HAVA NASıL")) {
                    String template = entry.template;
                    String upperCase = lookup.item.name.substring(0, 1).toUpperCase();
                    text = String.format(template, upperCase + lookup.item.name.substring(1), lookup.query.dayName, result.description.toLowerCase(new Locale(CEYDActivity.language)));
                } else {
                    text = text + ".Hava durumu " + result.description;
                }
            }
            String spoken = text;
            lookup.owner.clearStatus();
            // An active listener gets the card shown and spoken through WeatherDoneListener. A
            // passive listener is notified directly with the value, or with the description
            // lowercased in Turkish rather than the app language.
            if (lookup.listener.active) {
                String iconHtml = CEYDActivity.weatherIconHtml(iconCode);
                lookup.owner.showHtml(MessageType.normal + MessageType.rich, "<div class=\"col s12 valign-wrapper\">\n          <div class=\"row valign-wrapper\">\n            <div class=\"col s2 valign-wrapper\">\n" + iconHtml + "            </div>\n            <div class=\"col s10 valign-wrapper\">\n              <span>\n" + spoken + "              </span>\n            </div>\n          </div>\n      </div><small>" + result.cityName + " merkezinden alınan openweather.com bilgisidir</small>", spoken, new WeatherDoneListener(this));
            } else {
                CThreadListener listener = lookup.listener;
                listener.text = String.valueOf(value);
                if (lookup.category.equals("HAVA NASıL")) {
                    lookup.listener.text = result.description.toLowerCase(new Locale("tr", "TR"));
                }
                lookup.listener.onResult();
            }
        }
        return null;
    }
}
