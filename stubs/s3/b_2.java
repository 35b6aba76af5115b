package s3;

/** Stand-in for Kotlin's Pair under R8's short name: l the first value, m the second. */
public final class b_2 {
    public final Object l;
    public final Object m;

    public b_2(Object first, Object second) {
        this.l = first;
        this.m = second;
    }
}
