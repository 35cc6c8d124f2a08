package com.easemob.exceptions;

/** Stand-in for the chat SDK's checked exception: a refused or failed call to the chat service. */
public class EaseMobException extends Exception {
    private static final long serialVersionUID = 1L;

    public EaseMobException(String message) {
        super(message);
    }
}
