package unnamed;

/** Hides the system bars and lets a swipe bring them back for a while. */
public abstract class InsetsController {

    public abstract void hideSystemBars();

    public abstract void setSwipeBehavior();
}
