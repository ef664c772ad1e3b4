/*
 * Polls a connected Bluetooth socket on a background thread about once a second and hands each
 * non-empty chunk of received text to a listener. When autoReply is "1", a chunk is instead turned
 * into an onbluetoothreceived script call carrying the remote device address and the message. A
 * shared one-element flag, replied, then blocks further handling until BluetoothReplyListener
 * clears it after the script answers. The loop runs while owner.bluetoothConnected is true. That
 * field is read from the staBluetoothConnected setting at start and refreshed by
 * BluetoothReplyListener. The loop also ends on a null or disconnected socket or a failed read,
 * and, with stopAfterReply set, after the first reply or when the static stop flag is raised.
 */
package com.pellatro.com.yardimciga.app;

import android.bluetooth.BluetoothSocket;
import android.os.AsyncTask;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

class BluetoothReadTask extends AsyncTask {
    final CEYDActivity owner;
    final CThreadListener listener;
    final String autoReply;
    final boolean stopAfterReply;

    BluetoothReadTask(CEYDActivity activity, boolean stopAfterReply, CThreadListener listener, String autoReply) {
        this.owner = activity;
        this.stopAfterReply = stopAfterReply;
        this.listener = listener;
        this.autoReply = autoReply;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Clears the shared static stop flag at the start of each run, so a flag left set by an
        // earlier run does not end this loop at once.
        CEYDActivity.stopBluetoothRead = false;
        // A one-element array so that BluetoothReplyListener can reset the same flag from its
        // callback; true means a script reply is in flight.
        boolean[] replied = new boolean[]{false};
        System.currentTimeMillis();
        this.owner.bluetoothConnected = this.owner.getSetting("staBluetoothConnected").equals("1");
        while (this.owner.bluetoothConnected) {
            BluetoothSocket socket = this.owner.bluetoothSocket;
            if (socket == null || !socket.isConnected()) {
                break;
            }
            if (CEYDActivity.stopBluetoothRead || CEYDActivity.stopBluetoothRead) {
                if (this.stopAfterReply) {
                    break;
                }
            }
            try {
                String received = "";
                byte[] buffer = new byte[256];
                InputStream inputStream = this.owner.bluetoothSocket.getInputStream();
                DataInputStream dataInputStream = new DataInputStream(inputStream);
                // Reads only when bytes are already buffered, so read never blocks; with nothing
                // available, received stays empty and the iteration only sleeps. At most 256 bytes
                // are taken per read.
                if (dataInputStream.available() > 0) {
                    received = new String(buffer, 0, dataInputStream.read(buffer));
                }
                if (!received.isEmpty()) {
                    this.listener.counter = 987;
                    this.listener.text = received;
                    // Without autoReply the text goes to the listener only while no script reply
                    // is pending. With autoReply, text arriving while replied[0] is true is
                    // dropped.
                    if (!this.autoReply.equals("1") || replied[0]) {
                        if (!replied[0]) {
                            this.listener.onUpdate();
                        }
                    } else {
                        String address = this.owner.bluetoothSocket.getRemoteDevice().getAddress();
                        // Line breaks become <br>, e.g. "on\r\noff\r\n" trims to "on\r\noff" and
                        // becomes "on<br>off"; a message that ends in a <br> loses it.
                        String message = received.trim().replace("\r\n", "<br>");
                        if (message.endsWith("<br>")) {
                            message = message.substring(0, message.length() - 4).trim();
                        }
                        replied[0] = true;
                        this.owner.scriptDepth = 0;
                        // BluetoothReplyListener receives the script's answer, forwards it to this
                        // task's listener and clears replied[0] so later text is handled again.
                        this.owner.runScript(new String[]{"{!RET onbluetoothreceived " + address + "," + message + "!}"}, new BluetoothReplyListener(this, replied));
                        if (this.stopAfterReply) {
                            break;
                        }
                    }
                }
                // One second between polls, so incoming data is picked up at most about once per
                // second.
                Thread.sleep(1000);
            } catch (IOException e) {
                // a failed read is reported and ends the loop
                this.listener.text = "# " + e.getMessage();
                this.listener.onUpdate();
                break;
            } catch (InterruptedException e) {
                // An interrupted sleep is only logged; the loop keeps polling.
                e.printStackTrace();
            }
        }
        // After the loop only a null socket is reported; a closed socket ends the loop silently.
        if (this.owner.bluetoothSocket == null) {
            this.listener.text = "# Socket null";
            this.listener.onUpdate();
        }
        return null;
    }
}
