package strings;

import kotlin.text.StringsKt;

/** Stand-in for Kotlin's String.contains, handing on to kotlin-stdlib. */
public final class StringSearch {
    private StringSearch() {
    }

    public static boolean containsText(String text, String other) {
        return StringsKt.contains(text, other, false);
    }
}
