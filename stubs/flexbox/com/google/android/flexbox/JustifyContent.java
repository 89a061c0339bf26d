package com.google.android.flexbox;

/**
 * Stand-in for flexbox's JustifyContent (stubs/: only AndroidX builds of flexbox are served).
 */
public interface JustifyContent {
    int FLEX_START = 0;
}
