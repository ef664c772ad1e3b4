package com.pellatro.com.yardimciga.app;

/** How an output is given: shown as text, spoken, shown as HTML. */
final class OutputMode {
    static final int TEXT = AppStrings.TYPE_INFO;
    static final int VOICE = 512;
    static final int HTML = MessageType.rich;
}
