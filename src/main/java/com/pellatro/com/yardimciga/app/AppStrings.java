package com.pellatro.com.yardimciga.app;

/**
 * Titles, tags and the kinds of output that CEYDActivity shows. Kinds are bits that callers add.
 */
final class AppStrings {
    static final String DEFAULT_TITLE = "CEYD-A";
    static final String assistantTag = "CEYD-A";
    static final String marketTag = " Piyasa";
    static final String titlePrefix = "CEYD-A";
    static final String titleSuffix = "";
    static final String dialogTitle = "CEYD-A";
    static final String dialogTitleSuffix = "";

    static final int TYPE_INFO = 1;
    static final int TYPE_INPUT = 2;
    static final int TYPE_QUESTION = 4;
    static final int TYPE_ERROR = 8;
    static final int KIND_BASE = 16;
    static final int KIND_DIALOG = 32;
    static final int KIND_CARD = 64;
}
