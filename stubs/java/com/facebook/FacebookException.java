package com.facebook;

/** Stand-in for the Facebook SDK: a failed Facebook operation (the stand-in login never fails). */
public class FacebookException extends RuntimeException {
}
