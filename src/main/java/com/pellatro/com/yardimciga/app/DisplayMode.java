package com.pellatro.com.yardimciga.app;

/** How a message is displayed: information, not spoken, HTML, a question. */
final class DisplayMode {
    static final int INFO = AppStrings.TYPE_INFO;
    static final int SILENT = 1024;
    static final int HTML = MessageType.rich;
    static final int QUESTION = AppStrings.TYPE_QUESTION;
}
