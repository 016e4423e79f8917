package com.robot.td.minirobot;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in server's log (its stdout) while open: one line per request, and the codes it mails
 * or texts, "[standin] code for ADDRESS: CODE".
 */
public final class ServerLog implements AutoCloseable {
    private final PrintStream original = System.out;
    private final ByteArrayOutputStream copy = new ByteArrayOutputStream();

    public ServerLog() {
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                original.write(b);
                synchronized (copy) {
                    copy.write(b);
                }
            }

            @Override
            public void write(byte[] b, int off, int len) {
                original.write(b, off, len);
                synchronized (copy) {
                    copy.write(b, off, len);
                }
            }
        }, true));
    }

    /** Everything logged since the log was opened (or since the last code was read). */
    public String text() {
        synchronized (copy) {
            try {
                return copy.toString("UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next code sent to the address (waits for it; each code is read once). */
    public String codeFor(String address) throws Exception {
        Pattern line = Pattern.compile("\\[standin\\] code for " + Pattern.quote(address) + ": (\\d{6})");
        final String[] code = new String[1];
        Await.until(() -> {
            synchronized (copy) {
                Matcher m = line.matcher(copy.toString("UTF-8"));
                if (m.find()) {
                    code[0] = m.group(1);
                    copy.reset();
                }
            }
            return code[0] != null;
        });
        return code[0];
    }

    @Override
    public void close() {
        System.setOut(original);
    }
}
