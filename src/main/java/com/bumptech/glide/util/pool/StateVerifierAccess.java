package com.bumptech.glide.util.pool;

/**
 * StateVerifier.setRecycled is package-private; this lets com.bumptech.glide.p.l.a_2 call it.
 */
public final class StateVerifierAccess {
    private StateVerifierAccess() {
    }

    public static void setRecycled(StateVerifier verifier, boolean isRecycled) {
        verifier.setRecycled(isRecycled);
    }
}
