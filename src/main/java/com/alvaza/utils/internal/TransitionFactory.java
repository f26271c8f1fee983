package com.alvaza.utils.internal;

import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.TransitionVisual;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.internal.editor.transition.TBlinkBlack;
import com.alvaza.internal.editor.transition.TBlinkWhite;
import com.alvaza.models.Transition;

/**
 * Builds the editor's transition between two scene groups from a {@link Transition}.
 */
public class TransitionFactory {

    /**
     * Parameters of a custom-shader transition. The shader reads only the transition length,
     * which TCustomShaderBase writes into them itself.
     */
    public static VisualM.EffectParams createEffectParams(Transition transition) {
        return new VisualM.EffectParams();
    }

    /**
     * The built-in transition of the type: a flash through black or white. TRANSITION_NULL (and a
     * missing type) gives no transition, so the scenes cut. Blinks never overlap the scenes.
     */
    public static TransitionVisual createTransition(Transition transition, MGroup first, MGroup second,
                                                    int durationMs, boolean overlap) {
        if (transition.getType() == null) {
            return null;
        }
        switch (transition.getType()) {
            case TRANSITION_BLINK_BLACK:
                return new TBlinkBlack(first, second, durationMs);
            case TRANSITION_BLINK_WHITE:
                return new TBlinkWhite(first, second, durationMs);
            default:
                return null;
        }
    }
}
