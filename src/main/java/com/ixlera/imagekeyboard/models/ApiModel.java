/*
 * Holds the success flag and the typed payload of one API reply, exposed through getters only.
 */
package com.ixlera.imagekeyboard.models;

/**
 * Reply of every image API call: {"success": true, "data": ...}. A reply without success reads as
 * false.
 */
public class ApiModel<T> {

    boolean success;
    T       data;

    public boolean getSuccess() {
        return success;
    }

    public T getData() {
        return data;
    }
}
