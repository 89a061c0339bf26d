package com.google.android.flexbox;

/**
 * Stand-in for flexbox's FlexDirection (stubs/: only AndroidX builds of flexbox are served).
 */
public interface FlexDirection {
    int ROW = 0;
}
