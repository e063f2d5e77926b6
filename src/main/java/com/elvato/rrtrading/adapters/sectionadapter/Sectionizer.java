package com.elvato.rrtrading.adapters.sectionadapter;

/**
 * Generates Section titles for List items
 */
public interface Sectionizer<T> {
    /**
     * Equal titles group items into one section. The first item with a new title starts that
     * section.
     */
    String getSectionTitleForItem(T item);
}
