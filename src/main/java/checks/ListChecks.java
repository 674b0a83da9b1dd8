package checks;

import java.util.List;

/**
 * Checks on lists that may be null.
 */
public final class ListChecks {
    private ListChecks() {
    }

    public static boolean isNotEmpty(List<?> list) {
        return list != null && !list.isEmpty();
    }
}
