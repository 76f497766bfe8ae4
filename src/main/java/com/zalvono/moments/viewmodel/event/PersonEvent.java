/*
 * Carries a person action code with an optional ImageGroupItem and View, each factory choosing
 * which fields it fills; receivers switch on action() and read only the fields that case sets.
 */
package com.zalvono.moments.viewmodel.event;

import android.view.View;

import com.zalvono.moments.model.item.ImageGroupItem;

public class PersonEvent {
    public static final int PERSON_UPDATE = 0;
    public static final int PERSON_UPDATE_ALL = 1;
    public static final int PERSON_LONG_CLICK = 2;
    public static final int PERSON_CLICK = 3;

    /**
     * Left null by upadatePersonAll(); the other three factories store whatever item they are
     * given.
     */
    private ImageGroupItem item;
    /**
     * Set only by the click and long-click factories; null for both update actions.
     */
    private View view;

    private int action;
    public int action() {
        return action;
    }

    public ImageGroupItem getItem() {
        return item;
    }

    public View getView() { return view; }

    private PersonEvent(int action) {
        this.action = action;
    }

    private PersonEvent(int action, ImageGroupItem item) {
        this.action = action;
        this.item = item;
    }

    private PersonEvent(int action, ImageGroupItem item, View view) {
        this.action = action;
        this.item = item;
        this.view = view;
    }

    public static PersonEvent upadatePerson(ImageGroupItem item) {
        return new PersonEvent(PERSON_UPDATE, item);
    }

    public static PersonEvent upadatePersonAll() {
        return new PersonEvent(PERSON_UPDATE_ALL);
    }

    public static PersonEvent longClickPerson(ImageGroupItem item, View view) {
        return new PersonEvent(PERSON_LONG_CLICK, item, view);
    }

    public static PersonEvent clickPerson(ImageGroupItem item, View view) {
        return new PersonEvent(PERSON_CLICK, item, view);
    }
}
