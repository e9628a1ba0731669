/*
 * Exposes the same C2D_MESSAGE permission string as a constant in this package.
 */
package me.leolin.shortcutbadger;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.examplestudio.game.permission.C2D_MESSAGE";
    }
}
