/*
 * Stand-in for the cocos2d engine (see README). Not an engine class the game names: the stand-in's
 * own way to call a target's public method by its name, as timers, menu items and CCCallFunc do.
 */
package org.cocos2d.nodes;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class Selector {
    private final Object target;
    private final Method method;

    public Selector(Object target, String name, Class<?>... parameterTypes) {
        this.target = target;
        try {
            method = target.getClass().getMethod(name, parameterTypes);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(target.getClass().getName() + " has no public method " + name, e);
        }
        // The game's layers may be package-private inner classes.
        method.setAccessible(true);
    }

    public void call(Object... args) {
        try {
            method.invoke(target, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new IllegalStateException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
