package app.util;

public class RateManager {
}
