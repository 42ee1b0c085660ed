package notesLauncher;

public class AppConfig {
}
