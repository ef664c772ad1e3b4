/*
 * Receives the result of the onbluetoothreceived script started by BluetoothReadTask. It refreshes
 * the connection state from settings, passes the script text to the task's listener and clears the
 * shared replied flag, so the read loop resumes handling incoming text.
 */
package com.pellatro.com.yardimciga.app;

class BluetoothReplyListener extends CThreadListener {
    final BluetoothReadTask task;
    final boolean[] replied;

    BluetoothReplyListener(BluetoothReadTask bluetoothReadTask, boolean[] replied) {
        this.task = bluetoothReadTask;
        this.replied = replied;
    }

    @Override
    public void onUpdate() {
        this.task.owner.bluetoothConnected = this.task.owner.getSetting("staBluetoothConnected").equals("1");
        if (!this.task.owner.bluetoothConnected) {
            // counter is 0 when the setting is not "1", otherwise the same 987 that the read task
            // sets for received text.
            this.task.listener.counter = 0;
        } else {
            this.task.listener.counter = 987;
        }
        this.task.listener.text = this.text;
        this.replied[0] = false;
        this.task.listener.onUpdate();
    }
}
