package com.pellatro.com.yardimciga.app;

/**
 * A name (text or HTML) with an optional code.
 */
class NamedItem {
    String name = "";
    String code = "";
}
