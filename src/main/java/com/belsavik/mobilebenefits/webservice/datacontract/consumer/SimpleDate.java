package com.belsavik.mobilebenefits.webservice.datacontract.consumer;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Locale;

/**
 * A calendar date without time. The month is 0-based, as DatePicker and Calendar give it.
 */
public class SimpleDate implements Serializable
{
    public int year;
    public int month;
    public int day;

    public static SimpleDate create(int year, int month, int day)
    {
        SimpleDate simpleDate = new SimpleDate();
        simpleDate.year = year;
        simpleDate.month = month;
        simpleDate.day = day;
        return simpleDate;
    }

    public Calendar getCalendar()
    {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return calendar;
    }

    /**
     * The form value, ISO style: 2026-12-16.
     */
    @Override
    public String toString()
    {
        return String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day);
    }
}
