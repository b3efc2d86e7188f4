/*
 * Empty event type whose class is the only information it holds.
 */
package com.lormelor.fanpage.ui.event;

public class AuthenticationRequired {
}
