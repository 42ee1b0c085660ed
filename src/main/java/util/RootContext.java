package util;

public class RootContext {
}
