/*
 * Final step of the retry path. It marks itself done, then sends to the number in text, naming the
 * contact at index - 1 of the recipient list and passing lastInput as the third argument.
 */
package com.pellatro.com.yardimciga.app;

class MessageBodySendListener extends CThreadListener {
    final MessageBodyPromptListener bodyPrompt;

    MessageBodySendListener(MessageBodyPromptListener bodyPrompt, String text, boolean active) {
        super(text, active);
        this.bodyPrompt = bodyPrompt;
    }

    @Override
    public void onUpdate() {
        done = true;
        bodyPrompt.contactOrdinal.resolver.recipientOrdinal.sendTask.activity.sendMessage(
                text,
                bodyPrompt.contactOrdinal.resolver.recipientOrdinal.contacts.get(bodyPrompt.index - 1).name,
                bodyPrompt.contactOrdinal.resolver.recipientOrdinal.sendTask.activity.lastInput
        );
    }


}
