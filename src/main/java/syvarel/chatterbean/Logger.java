/*
 * Writes one line per log call, in the form [dd/MM/yyyy HH:mm:ss][pattern][text], to the wrapped
 * Writer.
 */
package syvarel.chatterbean;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger {
    private static final DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    private PrintWriter writer;

    public Logger(Writer stream) {
        // Autoflush is on, so each println is flushed to the stream as soon as it is written.
        writer = new PrintWriter(stream, true);
    }

    public void log(String pattern, String text) throws IOException {
        String date = dateFormat.format(new Date());
        writer.println("[" + date + "][" + pattern + "][" + text + "]");
    }
}
