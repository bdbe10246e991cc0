/*
 * Callback contract that hands the caller either a success map or a failure map of strings.
 */
package com.priterel.kistvue;

import java.io.Serializable;
import java.util.HashMap;

public interface Callback extends Serializable {
    public abstract void success(HashMap<String, String> response);
    public abstract void fail(HashMap<String, String> err);
}
