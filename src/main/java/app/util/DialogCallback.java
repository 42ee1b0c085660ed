package app.util;

public interface DialogCallback {
}
