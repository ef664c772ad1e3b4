package com.pellatro.com.yardimciga.app;

class CommandResultListener extends CThreadListener
{
    @Override
    public void onUpdate()
    {
        if (text.trim().startsWith("###") || text.trim().isEmpty())
        {
            responseListener.activity.showResponse(responseListener.activity.defaultMessage);
            responseListener.activity.setReady(true);
        } else
        {
            responseListener.activity.handleResponse(text, responseListener.option);
        }
        super.onUpdate();
    }

    final ResponseTextListener responseListener;

    CommandResultListener(ResponseTextListener responsetextlistener)
    {
        responseListener = responsetextlistener;
        super();
    }
}
