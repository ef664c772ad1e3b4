package com.pellatro.com.yardimciga.app;

/** Kinds of an answer: plain, rich (HTML card) and tagged. */
final class MessageType {
    static final int normal = AppStrings.TYPE_INFO;
    static final int rich = 128;
    static final int extra = 256;
}
