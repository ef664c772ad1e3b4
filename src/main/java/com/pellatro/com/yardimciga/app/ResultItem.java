package com.pellatro.com.yardimciga.app;

/**
 * A value matched for the last query.
 */
class ResultItem {
    final Object value;

    ResultItem(Object value) {
        this.value = value;
    }
}
