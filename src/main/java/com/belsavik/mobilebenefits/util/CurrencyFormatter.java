package com.belsavik.mobilebenefits.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Locale;

/**
 * Formats and parses US dollar amounts and whole percents. Display text carries "$", grouping and
 * "%"; input and form text is a plain number. The parsers accept both, because some edit fields
 * are prefilled with display text.
 */
public final class CurrencyFormatter
{
    private CurrencyFormatter()
    {
    }

    /**
     * Display text of a dollar amount, e.g. "$1,234.50" or "-$5.00".
     */
    public static String format(BigDecimal amount)
    {
        DecimalFormat dollars = new DecimalFormat("$#,##0.00", DecimalFormatSymbols.getInstance(Locale.US));
        dollars.setRoundingMode(RoundingMode.HALF_UP);
        return dollars.format(amount);
    }

    /**
     * Plain input and form text of a dollar amount with two decimals, e.g. "1234.50".
     */
    public static String formatAmount(BigDecimal amount)
    {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * Display text of a percent, e.g. "40%".
     */
    public static String formatPercent(int percent)
    {
        return percent + "%";
    }

    /**
     * Plain input and form text of a whole number (percent or whole dollars), e.g. "1500".
     */
    public static String formatInteger(int value)
    {
        return Integer.toString(value);
    }

    /**
     * The dollar amount in typed or display text, e.g. "$1,234.5" gives 1234.5 (scale 1).
     */
    public static BigDecimal parseCurrency(String text) throws ParseException
    {
        try
        {
            return parseDecimal(text);
        }
        catch (NumberFormatException e)
        {
            throw new ParseException(text, 0);
        }
    }

    /**
     * The whole number in typed or display text, e.g. "40%" gives 40; "40.5" fails.
     */
    public static int parseInteger(String text) throws ParseException
    {
        try
        {
            return Integer.parseInt(plain(text));
        }
        catch (NumberFormatException e)
        {
            throw new ParseException(text, 0);
        }
    }

    /**
     * The decimal number in text, keeping its scale ("1.50" has scale 2); throws
     * NumberFormatException when there is none.
     */
    static BigDecimal parseDecimal(String text)
    {
        return new BigDecimal(plain(text));
    }

    private static String plain(String text)
    {
        return text.replace("$", "").replace(",", "").replace("%", "");
    }
}
