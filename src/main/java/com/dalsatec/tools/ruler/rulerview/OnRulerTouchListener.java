/*
 * Callback for reacting when a ruler has been touched.
 */
package com.dalsatec.tools.ruler.rulerview;

public interface OnRulerTouchListener {
    void onRulerTouched();
}
