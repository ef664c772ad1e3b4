package com.pellatro.com.yardimciga.app;

class CommandDoneListener extends CThreadListener
{

    @Override
    public void onUpdate()
    {
        postListener.responseListener.activity.pendingCommand = null;
        postListener.responseListener.activity.setReady(true);
        postListener.responseListener.activity.refreshState();
    }

    final PostCommandListener postListener;

    CommandDoneListener(PostCommandListener postcommandlistener)
    {
        postListener = postcommandlistener;
        super();
    }
}
