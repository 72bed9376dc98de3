/*
 * Replacement for TwoWayView's TwoWayView (the library is served by no registry): only the nested
 * TwoWayVelocityHandler interface, which FormListFragment implements.
 */
package org.lucasr.twowayview;

/**
 * Not a View here, unlike the library's TwoWayView.
 */
public class TwoWayView {

    /** Told the list's scroll velocity. */
    public interface TwoWayVelocityHandler {
        void setVelocity(int velocity);
    }
}
