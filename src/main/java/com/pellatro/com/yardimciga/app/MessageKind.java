/*
 * Kind constants taken from AppStrings and MessageType; TABLE is the rich value plus the info
 * type.
 */
package com.pellatro.com.yardimciga.app;

/** Kinds of a chat message. */
final class MessageKind {
    static final int ANSWER = AppStrings.TYPE_INFO;
    static final int CONTACT_CARD = MessageType.rich;
    static final int CONFIRMATION = AppStrings.TYPE_QUESTION;
    static final int TABLE = MessageType.rich + AppStrings.TYPE_INFO;
}
