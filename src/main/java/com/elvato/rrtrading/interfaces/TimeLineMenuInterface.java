/*
 * Menu callbacks: edit takes an item position, delete and flag take nothing.
 */
package com.elvato.rrtrading.interfaces;

public interface TimeLineMenuInterface {
    void edit(int position);
    void delete();
    void flag();
}
