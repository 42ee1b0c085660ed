package discountLauncher;

public class RequestServerDefaults {
}
