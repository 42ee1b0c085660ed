package discountLauncher;

public class ResponseCacheHandler {
}
