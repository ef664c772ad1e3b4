/*
 * Shows the text as a message through the response owner, then sets the static suppressFollowUp
 * flag, which PostCommandListener checks before showing follow-up buttons.
 */
package com.pellatro.com.yardimciga.app;

class ErrorMessageListener extends CThreadListener
{

    @Override
    public void onUpdate()
    {
        responseListener.owner.showMessage(text);
        super.onUpdate();
        CEYDActivity.suppressFollowUp = true;
    }

    final ResponseTextListener responseListener;

    ErrorMessageListener(ResponseTextListener responseListener)
    {
        super();
        this.responseListener = responseListener;
    }
}
