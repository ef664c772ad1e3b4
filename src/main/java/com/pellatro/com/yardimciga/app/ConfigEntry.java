package com.pellatro.com.yardimciga.app;

import java.util.ArrayList;

/**
 * One command of the conversation rules (yrd_conversationrules.json): phrase is the regular
 * expression matched against the lower-cased command, code names the command, handler the class
 * that answers it and template the answer (a script when it holds {!...!} blocks).
 */
class ConfigEntry {
    String code = "";
    String phrase = "";
    String pattern = "";
    String template = "";
    String detail = "";
    String handler = "";
    String author = "defaultauthor";
    String example = "";
    ArrayList<NamedItem> actions = new ArrayList<NamedItem>();
    ArrayList<LabeledValue> terms = new ArrayList<LabeledValue>();
}
