package guide;

public class BusinessGuideComponent {
}
