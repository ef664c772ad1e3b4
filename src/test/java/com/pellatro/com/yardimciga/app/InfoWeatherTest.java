/*
 * Checks weather answers built from OpenWeatherMap JSON. Tests serve a daily forecast or a
 * current-weather body under OWM for a city query, then type a question. type waits for
 * "openweather", the credit that ends each answer, and the answer names the city, the day and the
 * asked value. A city with no served body gets the not-found reply, and with no city the province
 * of the location fix is used. A general question builds a card from both bodies.
 */
package com.pellatro.com.yardimciga.app;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InfoWeatherTest extends InfoTestBase {
    /**
     * Base path shared by the daily-forecast and current-weather requests; the query follows it.
     */
    static final String OWM = "api.openweathermap.org/data/2.5/";

    /**
     * One forecast day. Min, max, night, evening and morning are all derived from the day
     * temperature: 22.1 gives min about 17.1 and max about 25.1. Pressure, humidity, wind and
     * clouds are fixed.
     */
    static String day(double temp, String description, String icon) {
        return "{\"temp\":{\"day\":" + temp + ",\"min\":" + (temp - 5) + ",\"max\":" + (temp + 3) + ",\"night\":" + (temp - 4)
                + ",\"eve\":" + (temp - 1) + ",\"morn\":" + (temp - 3) + "},\"pressure\":1013,\"humidity\":45,\"speed\":3.4,"
                + "\"clouds\":20,\"weather\":[{\"main\":\"x\",\"description\":\"" + description + "\",\"icon\":\"" + icon + "\"}]}";
    }

    /**
     * Four days starting with today. The second day, "Az Bulutlu", is what a question about
     * tomorrow reads, and the fourth day carries icon 13d.
     */
    static String forecast(String city) {
        return "{\"city\":{\"name\":\"" + city + "\"},\"list\":[" + day(22.1, "açık", "01d") + "," + day(18.6, "Az Bulutlu", "02d")
                + "," + day(15.2, "yağmurlu", "10d") + "," + day(11.9, "karlı", "13d") + "]}";
    }

    /**
     * Current weather with fixed coordinates, wind, clouds and sun times; temperature, humidity,
     * description and name vary per test.
     */
    static String current(String city, double temp, int humidity, String description) {
        return "{\"coord\":{\"lon\":27.1,\"lat\":38.4},\"weather\":[{\"main\":\"x\",\"description\":\"" + description + "\",\"icon\":\"01d\"}],"
                + "\"main\":{\"temp\":" + temp + ",\"pressure\":1012,\"humidity\":" + humidity + "},\"wind\":{\"speed\":3.1},"
                + "\"clouds\":{\"all\":0},\"sys\":{\"country\":\"TR\",\"sunrise\":1700000000,\"sunset\":1700040000},\"name\":\"" + city + "\"}";
    }

    @Test
    public void weatherValueForACityAndDay() {
        web.serve(OWM + "forecast/daily?q=Ankara", forecast("Ankara"));
        // The query is the percent-encoded UTF-8 form of the typed "İzmir". The body names the
        // city "Izmir", yet the answer at the assertion below keeps the typed spelling.
        web.serve(OWM + "weather?q=%C4%B0zmir", current("Izmir", 27.4, 40, "açık"));
        // A question with "yarın" is answered from the daily forecast, which is the only body
        // served for Ankara.
        String shown = type("Ankara'da yarın hava nasıl", "openweather");
        // The forecast's "Az Bulutlu" appears lower-cased inside the sentence.
        assertTrue(shown, shown.contains("Ankara için yarın hava az bulutlu") && shown.contains("Ankara merkezinden"));
        assertTrue(spokenToEnd().contains("ankara için yarın hava az bulutlu"));
        shown = type("İzmir'de nem oranı ne kadar", "openweather");
        assertTrue(shown, shown.contains("İzmir için bugün nem oranı yüzde 40"));
        // an unknown city: the service answers 404
        shown = type("Atlantis'te hava nasıl", "bulunamamıştır");
        // Nothing is served for Atlantis, and the reply names the city as typed.
        assertTrue(shown, shown.contains("Atlantis için hava durumu bilgisi bulunamamıştır."));
    }

    @Test
    public void withoutACityTheWeatherIsForTheProvinceOfTheFix() {
        LocationTest.inAnkara();
        // Only current weather is served, under the province name the geocoded fix gives.
        web.serve(OWM + "weather?q=Ankara", current("Ankara", 12.3, 55, "açık"));
        String shown = type("hava kaç derece", "openweather");
        // 12.3 degrees is shown as a whole number, 12.
        assertTrue(shown, shown.contains("Ankara için bugün sıcaklık 12 derece"));
    }

    @Test
    public void weatherCardWithFourDays() {
        web.serve(OWM + "weather?q=Bursa", current("Bursa", 21.0, 50, "parçalı bulutlu"));
        web.serve(OWM + "forecast/daily?q=Bursa", forecast("Bursa"));
        String shown = type("Bursa hava durumu", "openweather");
        assertTrue(shown, shown.contains("Bursa için bugün hava parçalı bulutlu"));
        // The card shows each day's temperature without its fraction: 18.6 appears as 18 and 11.9
        // as 11, so rounding would fail these checks.
        assertTrue(shown, shown.contains(">22</center>") && shown.contains(">18</center>") && shown.contains(">11</center>"));
        // The fourth day's icon code becomes an image path in the card.
        assertTrue(shown, shown.contains("img/w/13d.png"));
        assertTrue(spokenToEnd().contains("bursa için bugün hava parçalı bulutlu"));
    }
}
