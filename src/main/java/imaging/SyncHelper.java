package imaging;

public class SyncHelper {
}
