package app.log;

final class LogLevelListener {
    static String toText(Object message) {
        return String.valueOf(message);
    }
}
