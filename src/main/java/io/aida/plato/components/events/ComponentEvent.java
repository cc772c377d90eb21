package io.aida.plato.components.events;

/**
 * "Done" notice handed to a refresh or load: the callee calls it when the work is over. The names
 * are synonyms used by different screens; each one ends in onComplete unless overridden, so
 * overriding onComplete catches all of them.
 */
public class ComponentEvent {

    public ComponentEvent() {
    }

    public void onComplete() {
    }

    public void complete() {
        onComplete();
    }

    public void execute() {
        onComplete();
    }

    public void onFinished() {
        onComplete();
    }

    public void done() {
        onComplete();
    }

    public void fire() {
        onComplete();
    }

    public void finish() {
        onComplete();
    }

    public void onHide() {
        onComplete();
    }
}
