/*
 * Single no-argument callback, updateFragments, taking no parameters and returning nothing.
 */
package com.elvato.rrtrading.interfaces;

public interface UpdateFragmentsInterface {
    void updateFragments();
}
