package util;

public class ActivityTracker {
}
