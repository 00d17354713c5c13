/*
 * Callback whose done() UpdateCheck calls when its update flow ends.
 */
package com.util;

public interface Setter {
    public void done();
}
