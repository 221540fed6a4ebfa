/*
 * Event reporting a finished result: its Kind, a Uri, and a file Uri built from a File that must
 * exist when the event is created.
 */
package com.norvenia.photolab.events;

import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;

public class ResultEvent extends Event {
    public enum Kind {
        IMAGE,
        MOVIE;

        public static final String EXTRA = Kind.class.getName();

        /**
         * Maps an ordinal back to a constant and returns null when it is out of range: parse(1)
         * gives MOVIE, while parse(2) and parse(-1) give null.
         */
        public static Kind parse(int ordinal) {
            return (ordinal < 0 || ordinal >= Kind.values().length)
                    ? null
                    : Kind.values()[ordinal];
        }
    }

    public final Kind kind;
    public final Uri uri;
    public final Uri fileUri;

    public ResultEvent(double sessionId, Kind kind, Uri uri, File file) throws FileNotFoundException {
        super(sessionId);
        this.kind = kind;
        this.uri = uri;
        // Checked before fileUri is built, so a missing file makes the constructor throw and no
        // event is created.
        if (!file.exists()) throw new FileNotFoundException();
        fileUri = Uri.fromFile(file);
    }
}
