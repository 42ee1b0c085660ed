package styles;

public class StyleableAttrs {
}
