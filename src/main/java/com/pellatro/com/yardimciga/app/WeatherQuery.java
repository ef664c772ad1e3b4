package com.pellatro.com.yardimciga.app;

/**
 * The day a weather question asks for: 0 now, n days ahead, -1 morning, -2 evening, -3 night;
 * dayName is the word said for it ("yarın").
 */
class WeatherQuery {
    int day;
    String dayName = "";
}
