package database;

public class CacheManager {
}
