/*
 * Supplies empty bodies for the press, release and four swipe callbacks, so those events are
 * dropped unless a subclass overrides them.
 */
package com.ixlera.imagekeyboard.core;

import android.inputmethodservice.KeyboardView;

/**
 * Keyboard listener with empty bodies, so a subclass overrides only onKey and onText.
 */
public abstract class MyKeyboardListener implements KeyboardView.OnKeyboardActionListener {
    /**
     * Receives the key's primary code and ignores it; onRelease does the same.
     */
    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeUp() {
    }
}
