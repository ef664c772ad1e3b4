/*
 * Completion for the custom-command button dialog. It clears the owner's pending command, makes
 * the owner ready and refreshes the view, and it does not call the base update.
 */
package com.pellatro.com.yardimciga.app;

class CommandDoneListener extends CThreadListener
{

    @Override
    public void onUpdate()
    {
        postListener.responseListener.owner.pendingCommand = null;
        postListener.responseListener.owner.setReady(true);
        postListener.responseListener.owner.refreshView();
    }

    final PostCommandListener postListener;

    CommandDoneListener(PostCommandListener postListener)
    {
        super();
        this.postListener = postListener;
    }
}
