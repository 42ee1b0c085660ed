package listener;

public interface PageChangeListener {
}
