/*
 * Holds a book's descriptive text fields and a year, month and day stored as shorts. formatDate
 * turns the date into a string, using each part only when it lies in its accepted range: year 1001
 * to 2999, month 1 to 12 and day 1 to 31.
 */
package com.nd.android.pandareaderlib.parser.ndb.element;

import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Date;

public final class DateValue
{
    private String title;
    private String author;
    private String publisher;
    private String source;
    private String summary;
    private String note;
    private short year;
    private short month;
    private short day;

    public final String getAuthor()
    {
        return this.author;
    }

    public final String getPublisher()
    {
        return this.publisher;
    }

    public final String getSummary()
    {
        return this.summary;
    }

    public final String getTitle()
    {
        return this.title;
    }

    public final void setAuthor(final String author)
    {
        this.author = author;
    }

    public final void setDay(final short day)
    {
        this.day = day;
    }

    public final void setMonth(final short month)
    {
        this.month = month;
    }

    public final void setNote(final String note)
    {
        this.note = note;
    }

    public final void setPublisher(final String publisher)
    {
        this.publisher = publisher;
    }

    public final void setSource(final String source)
    {
        this.source = source;
    }

    public final void setSummary(final String summary)
    {
        this.summary = summary;
    }

    public final void setTitle(final String title)
    {
        this.title = title;
    }

    public final void setYear(final short year)
    {
        this.year = year;
    }

    /**
     * Formats the date with the given pattern; with a null pattern the valid
     * year, month and day parts are joined directly.
     *
     * @param format
     * @return
     */
    public final String formatDate(final String format)
    {
        // Stays empty when the pattern is null and the year is out of range.
        String result = "";
        if (format == null)
        {
            final StringBuilder buff = new StringBuilder();
            // The parts are nested, so a month appears only after a valid year and a day only
            // after a valid month; year 2010, month 13 and day 5 give just the year part.
            if (this.year > 1000 && this.year < 3000)
            {
                // Each part that is used is followed by the same fixed suffix string.
                buff.append(this.year).append("\ufffd\ufffd");
                if (this.month > 0 && this.month <= 12)
                {
                    buff.append(this.month).append("\ufffd\ufffd");
                    if (this.day > 0 && this.day <= 31)
                    {
                        buff.append(this.day).append("\ufffd\ufffd");
                    }
                }
            }
            result = buff.toString();
        }
        else
        {
            // The calendar starts from the current date and only valid parts override it; year 0,
            // month 3 and day 7 give March 7 of the current year.
            final Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            if (this.year > 1000 && this.year < 3000)
            {
                cal.set(Calendar.YEAR, this.year);
            }
            if (this.month > 0 && this.month <= 12)
            {
                // Calendar months count from 0, so a stored month of 3 becomes Calendar.MARCH.
                cal.set(Calendar.MONTH, this.month - 1);
            }
            if (this.day > 0 && this.day <= 31)
            {
                // The default Calendar is lenient, so a day beyond the month's length rolls
                // forward; February 31 of 2010 becomes March 3.
                cal.set(Calendar.DAY_OF_MONTH, this.day);
            }
            // The pattern is applied by Android's DateFormat.format.
            result = DateFormat.format(format, cal).toString();
        }
        return result;
    }
}
