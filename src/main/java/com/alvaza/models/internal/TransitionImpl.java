/*
 * Holds a transition by numeric id or by type; each constructor sets only one of them, leaving the
 * other at 0 or null.
 */
package com.alvaza.models.internal;

import com.alvaza.models.TransitionType;
import com.alvaza.models.customfilter.ITransition;

public class TransitionImpl implements ITransition {
    private int transitionId;

    private TransitionType transitionType;

    public TransitionImpl(int i) {
        transitionId = i;
    }
    public TransitionImpl(TransitionType simple) {
        transitionType = simple;
    }

    @Override
    public int getId() {
        return transitionId;
    }
    @Override
    public TransitionType getTransitionType(){
        return transitionType ;
    }
}
