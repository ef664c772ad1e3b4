package com.pellatro.com.yardimciga.app;

class ErrorMessageListener extends CThreadListener
{

    @Override
    public void onUpdate()
    {
        responseListener.activity.showMessage(text);
        super.onUpdate();
        CEYDActivity.suppressFollowUp = true;
    }

    final ResponseTextListener responseListener;

    ErrorMessageListener(ResponseTextListener responsetextlistener)
    {
        responseListener = responsetextlistener;
        super();
    }
}
