/* Stand-in for florent37 ViewAnimator's listeners (not served from Maven Central). */
package com.github.florent37.viewanimator;

public interface AnimationListener {
    interface Stop {
        void onStop();
    }
}
