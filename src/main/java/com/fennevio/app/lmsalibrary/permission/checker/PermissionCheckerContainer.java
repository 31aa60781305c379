/*
 * Keeps a process-wide cache of permission checkers, one per class. getChecker looks the class up,
 * builds a missing checker reflectively, stores it and returns it cast to the requested type.
 */
package com.fennevio.app.lmsalibrary.permission.checker;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one instance per checker class, so the same class always gives the same checker object.
 * PermissionWrapper relies on that identity when it groups permission ids by checker.
 */
public class PermissionCheckerContainer {
    private static final PermissionCheckerContainer INSTANCE = new PermissionCheckerContainer();

    private final Map<Class<? extends IPermissionChecker>, IPermissionChecker> mCheckers = new HashMap<>();

    private PermissionCheckerContainer() {
    }

    public static PermissionCheckerContainer single() {
        return INSTANCE;
    }

    /**
     * Creates the checker through its public no-argument constructor on first use.
     */
    public synchronized <T extends IPermissionChecker> T getChecker(Class<T> checkerClass) {
        // The lock makes look-up, creation and storing a single step, so concurrent first calls
        // still create only one instance.
        IPermissionChecker checker = mCheckers.get(checkerClass);
        if (checker == null) {
            try {
                checker = checkerClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                // Any reflective failure, such as a missing no-argument constructor or one that
                // throws, becomes an unchecked IllegalArgumentException naming the class.
                throw new IllegalArgumentException("Cannot create permission checker " + checkerClass.getName(), e);
            }
            mCheckers.put(checkerClass, checker);
        }
        return checkerClass.cast(checker);
    }
}
