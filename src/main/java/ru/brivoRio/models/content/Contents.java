/*
 * One chapter as read from contents.json: acronym, subtitle and chapter title, which the screens
 * parse as HTML, plus its paragraphs. SearchActivity searches all four fields, and
 * ItemListActivity shows the title and paragraphs.
 */
package ru.brivoRio.models.content;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One reference chapter from contents.json. Serializable so it can travel in an intent extra.
 */
public class Contents implements Serializable {
    private final String acronym;
    private final String subTitle;
    private final String chapterTitle;
    /**
     * Kept as given, and the getter returns the same list, so callers share it.
     */
    private final ArrayList<String> paragraphs;

    public Contents(String acronym, String subTitle, String chapterTitle, ArrayList<String> paragraphs) {
        this.acronym = acronym;
        this.subTitle = subTitle;
        this.chapterTitle = chapterTitle;
        this.paragraphs = paragraphs;
    }

    public String getAcronym() {
        return acronym;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    public ArrayList<String> getParagraphs() {
        return paragraphs;
    }
}
