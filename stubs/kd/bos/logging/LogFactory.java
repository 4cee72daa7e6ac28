// Stand-in for the host platform: loggers that write to standard error, "{}" filled from the arguments.
package kd.bos.logging;

public class LogFactory {

    public static Log getLog(Class<?> type) {
        return new Log() {
            @Override
            public void info(String message, Object... args) {
                write("INFO", message, args);
            }

            @Override
            public void warn(String message, Object... args) {
                write("WARN", message, args);
            }

            @Override
            public void error(String message, Object... args) {
                write("ERROR", message, args);
            }

            @Override
            public void error(String message, Throwable throwable) {
                // This stub writes only the throwable's text and drops its stack trace, unlike a
                // real logger's error(message, throwable), which also records the trace.
                write("ERROR", message + " " + throwable);
            }

            @Override
            public void error(Throwable throwable) {
                write("ERROR", String.valueOf(throwable));
            }

            private void write(String level, String message, Object... args) {
                StringBuilder text = new StringBuilder(String.valueOf(message));
                for (Object arg : args) {
                    int at = text.indexOf("{}");
                    if (at < 0) {
                        text.append(' ').append(arg);
                    } else {
                        text.replace(at, at + 2, String.valueOf(arg));
                    }
                }
                System.err.println(level + " " + type.getSimpleName() + " - " + text);
            }
        };
    }
}
