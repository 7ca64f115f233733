/*
 * A Config subclass that adds nothing; cretaConfig returns a fresh instance.
 */
package com.jieli.JLTuringAi.api;

import com.jieli.jlAI.interfaces.Config;

/**
 * @ClassName TuringConfig
 * @Description .
 */
public class TuringConfig extends Config {
    public static TuringConfig cretaConfig() {
        return new TuringConfig();
    }
}
