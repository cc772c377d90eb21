package io.aida.plato.util;

/**
 * A piece of work with no argument and no result. The code names its one method in several ways
 * (run, execute, perform, onConfirm, onAllowed, onReady, hideDistance): an implementation
 * overrides any one of them, and each of the others leads to it.
 */
public interface Action {

    default void run() {
        execute();
    }

    default void execute() {
        perform();
    }

    default void perform() {
        onConfirm();
    }

    default void onConfirm() {
        onAllowed();
    }

    default void onAllowed() {
        onReady();
    }

    default void onReady() {
        hideDistance();
    }

    default void hideDistance() {
        run();
    }
}
