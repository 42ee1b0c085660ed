package streams;

public class StreamUtils {
}
