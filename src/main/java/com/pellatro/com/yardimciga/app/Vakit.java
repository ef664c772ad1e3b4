package com.pellatro.com.yardimciga.app;

/**
 * One day's prayer times of a city ("HH:mm") and the one that was asked for (name, time).
 */
class Vakit {
    String name = "";
    String time = "";
    String city = "";
    String imsak = "";
    String gunes = "";
    String ogle = "";
    String ikindi = "";
    String aksam = "";
    String yatsi = "";
}
