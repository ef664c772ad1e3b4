/*
 * Runs a socket server bound to the loopback address that reads one line per connection and runs
 * it as a script command. Each non-STOP line is echoed back upper-cased, wrapped in {! !}, and
 * passed to runScript with a ServerCommandListener, which forwards results to the listener given
 * here. A null line or STOP ends the loop, and the finally block closes the server socket. I/O
 * failures report their message through the listener.
 */
package com.pellatro.com.yardimciga.app;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

class LocalServerRunnable implements Runnable {

    final CEYDActivity owner;
    final int port;
    final CThreadListener listener;
    private String lastLine;

    LocalServerRunnable(CEYDActivity owner, int port, CThreadListener listener) {
        this.owner = owner;
        this.port = port;
        this.listener = listener;
        this.lastLine = null;
    }

    @Override
    public void run() {

        ServerSocket serverSocket = null;

        try {

            // The backlog is 50, and the socket binds to the loopback address, so only clients on
            // the same device can connect.
            serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
            // Each received line is run as a command until a client sends STOP
            while (true) {
                Socket client = serverSocket.accept();
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
                PrintWriter out = new PrintWriter(client.getOutputStream());
                lastLine = in.readLine();

                // A client that closes without sending a line reports a fixed message to the
                // listener and falls through to the break, which stops the server.
                if (lastLine==null){
                    listener.text="null değer döndü.";
                    listener.onUpdate();
                    out.close();
                } else{

                    out.println("FROM SERVER - " + lastLine.toUpperCase());
                    out.flush();

                    try {
                        // There is a one-second pause between the echo and running the command. An
                        // interrupt is only logged.
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (!lastLine.equalsIgnoreCase("STOP")) {

                        // retryCount is reset so the nested-call counter starts from zero for each
                        // received command.
                        owner.retryCount = 0;
                        String[] speechinputtexts = new String[1];
                        speechinputtexts[0] =  "{!" + lastLine+"!}";
                        owner.runScript(speechinputtexts, new ServerCommandListener(this));
                        out.close();
                        client.close();
                        // continue keeps the server accepting connections. Only the STOP and null
                        // paths reach the break below.
                        continue;
                    } else {
                        out.close();
                    }
                }

                client.close();
                break;



            }
        } catch (IOException e) {
            listener.text=e.getMessage();
            listener.onUpdate();


            e.printStackTrace();
        } finally {
            if (serverSocket != null) {
                try {
                    serverSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


    }
}
