package notesLauncher;

/**
 * The one configuration object the attachment list holds; it keeps no settings of its own yet.
 */
public class AppConfig {
    private static AppConfig instance;

    /**
     * Synchronized, so threads racing on first use still share one instance.
     */
    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }
}
