package io.aida.plato.components.common;

/**
 * A screen part that renders one record and wires its own controls.
 */
public interface Component {

    /** The steps a component's host runs: load the data, render it, hook up the controls. */
    interface Listener {
        void initTicketData();

        void renderTicket();

        void setClickListeners();
    }
}
