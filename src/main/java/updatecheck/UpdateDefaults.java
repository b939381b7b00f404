/*
 * Exposes INITIAL, a shared constant whose value, 0, comes from initialValue.
 */
package updatecheck;

public interface UpdateDefaults {
    static final int INITIAL = initialValue();

    static int initialValue() {
        return 0;
    }

}
