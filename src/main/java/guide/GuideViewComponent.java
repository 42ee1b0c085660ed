package guide;

public class GuideViewComponent {
}
