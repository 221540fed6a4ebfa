/*
 * Immutable record of a group's id, name, pro flag and count, all set once in the constructor.
 */
package com.norvenia.photolab.models;

public class GroupModel {
    public final int id;
    public final String name;
    public final boolean pro;
    public final int count;

    public GroupModel(int id, String name, boolean pro, int count) {
        this.id = id;
        this.name = name;
        this.pro = pro;
        this.count = count;
    }
}
