/*
 * An immutable carrier of a sign-in result code, read only through isOK.
 */
package com.sina.pas.event;

/**
 * Posted after a sign-in; code 0 means it succeeded.
 */
public class LoginEvent {
    private final int mCode;

    public LoginEvent(int code) {
        mCode = code;
    }

    public boolean isOK() {
        return mCode == 0;
    }
}
