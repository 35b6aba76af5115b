package prefetch;

/**
 * Stand-in for a list view's prefetch task: whether it is immediate, the view's velocity, the
 * distance to the item, and the list view (null when the task is unused).
 */
public final class PrefetchTask {
    public boolean immediate;
    public int viewVelocity;
    public int distanceToItem;
    public Object view;
}
