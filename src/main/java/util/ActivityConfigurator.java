package util;

public class ActivityConfigurator {
}
