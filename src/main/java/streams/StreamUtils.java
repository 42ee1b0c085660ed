package streams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies streams.
 */
public class StreamUtils {

    /** Copies everything from in to out and returns the number of bytes; neither is closed. */
    public static long copy(InputStream in, OutputStream out) throws IOException {
        // Each read fills at most 8192 bytes, and short reads are written as they arrive.
        byte[] buffer = new byte[8192];
        // A long, so totals past 2 GiB do not overflow.
        long total = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            total += n;
        }
        // Flushed so that buffered output reaches out before the count is returned.
        out.flush();
        return total;
    }
}
