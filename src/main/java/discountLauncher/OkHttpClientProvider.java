package discountLauncher;

public class OkHttpClientProvider {
}
