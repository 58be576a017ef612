// Stand-in for the SOMA ad SDK (com.smaato.soma), which no registry serves: only what the game calls.
package com.smaato.soma;

public class SomaException extends RuntimeException {
    public SomaException() {
    }

    public SomaException(Exception cause) {
        super(cause);
    }
}
