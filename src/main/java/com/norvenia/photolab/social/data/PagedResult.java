/*
 * Holds one page of items plus a ValueHolder around whatever the source needs to fetch the next
 * page. A null argument to setNext leaves next unchanged.
 */
package com.norvenia.photolab.social.data;

import java.util.ArrayList;

public class PagedResult<T> {
    protected ArrayList<T> items;
    protected ValueHolder next;

    public void setNext(Object next) {
        if (next != null) {
            this.next = new ValueHolder(next);
        }
    }

    public ArrayList<T> getItems() {
        return items;
    }

    public void setItems(ArrayList<T> items) {
        this.items = items;
    }

    public ValueHolder getNext() {
        return next;
    }
}
