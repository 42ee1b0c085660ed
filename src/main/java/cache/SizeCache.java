package cache;

/**
 * A camera preview size remembered by the preview; it holds no state of its own because the
 * preview only creates it.
 */
public class SizeCache {
}
