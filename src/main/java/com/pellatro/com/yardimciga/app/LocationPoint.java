package com.pellatro.com.yardimciga.app;

/** The coordinates of the last location detection as text; "" when none is known. */
class LocationPoint {
    String latitude = "";
    String longitude = "";
}
