package j1;

/**
 * Stand-in for a list view's prefetch task under R8's short names: a immediate, b view velocity,
 * c distance to the item, d the list view (null when the task is unused).
 */
public final class g_2 {
    public boolean a;
    public int b;
    public int c;
    public Object d;
}
