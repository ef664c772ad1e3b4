/*
 * Routes a command response. Text that is blank or starts with "###" after trimming shows the
 * owner's default message and makes the owner ready. Any other text goes to handleResponse with
 * the listener's entry. The base update then runs.
 */
package com.pellatro.com.yardimciga.app;

class CommandResultListener extends CThreadListener
{
    @Override
    public void onUpdate()
    {
        if (text.trim().startsWith("###") || text.trim().isEmpty())
        {
            responseListener.owner.showResponse(responseListener.owner.defaultMessage);
            responseListener.owner.setReady(true);
        } else
        {
            responseListener.owner.handleResponse(text, responseListener.entry);
        }
        super.onUpdate();
    }

    final ResponseTextListener responseListener;

    CommandResultListener(ResponseTextListener responseListener)
    {
        super();
        this.responseListener = responseListener;
    }
}
