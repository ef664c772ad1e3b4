/*
 * Runs once the user's content reply arrives. It clears the status and shows a rich dialog quoting
 * that reply followed by the wa resource text. The dialog's result goes to a
 * WhatsappContentListener, which captures lastInput as the content when it is constructed here.
 */
package com.pellatro.com.yardimciga.app;

class ShareConfirmListener extends CThreadListener {
    final ShareStarter starter;

    ShareConfirmListener(ShareStarter starter, String text, boolean active) {
        super(text, active);
        this.starter = starter;
    }

    @Override // com.pellatro.com.yardimciga.app.CThreadListener
    public void onResult() {
        this.starter.owner.setStatus(CEYDActivity.getResString(R.string.T0), false);
        this.done = true;
        CEYDActivity activity = this.starter.owner;
        int type = MessageType.normal + MessageType.rich;
        StringBuilder sb = new StringBuilder();
        sb.append("İçerik:<strong>");
        sb.append(this.starter.owner.lastInput);
        sb.append("</strong> ");
        sb.append(CEYDActivity.getResString(R.string.wa));
        activity.showDialog(type, sb.toString(), new WhatsappContentListener(this));
        super.onResult();
    }
}
