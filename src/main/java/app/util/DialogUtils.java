package app.util;

public class DialogUtils {
}
