package app.util;

public class HistoryLoader {
}
