package unnamed;

/** The expanded text of a big-text notification. */
public class TextStyle {

    public CharSequence bigText;

    /** The int is the caller's tag for the style; nothing reads it. */
    public TextStyle(int type) {
    }
}
