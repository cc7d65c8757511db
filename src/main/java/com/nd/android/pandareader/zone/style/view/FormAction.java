/*
 * Names the last kind of change a form view made to its content.
 */
package com.nd.android.pandareader.zone.style.view;

/**
 * What a form view last did with its content: nothing, append, remove, set or shove (push the
 * content aside).
 */
public enum FormAction {
    NONE, APPEND, REMOVE, SET, SHOVE
}
