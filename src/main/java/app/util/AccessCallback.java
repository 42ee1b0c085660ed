package app.util;

public interface AccessCallback {
}
