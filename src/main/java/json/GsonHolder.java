package json;

public class GsonHolder {
}
