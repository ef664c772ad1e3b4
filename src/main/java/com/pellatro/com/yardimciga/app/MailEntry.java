package com.pellatro.com.yardimciga.app;

/**
 * One entry of a fetched list (an e-mail of Gmail): title and summary, the link (sender), its
 * position, and source, which carries a message when the list could not be fetched.
 */
class MailEntry {
    String source = "";
    String summary = "";
    String link = "";
    String title = "";
    int position;
}
