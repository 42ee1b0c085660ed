package cache;

public class SizeCache {
}
