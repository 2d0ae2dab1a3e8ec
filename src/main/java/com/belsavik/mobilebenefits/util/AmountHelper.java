package com.belsavik.mobilebenefits.util;

import java.math.BigDecimal;

/**
 * Rules on dollar amounts. Every rule takes null as zero, so an amount that is missing (for
 * example an argument that was never set) compares like an empty field.
 */
public final class AmountHelper
{
    private AmountHelper()
    {
    }

    /**
     * The amount as a Bundle string; null stays null.
     */
    public static String toCanonicalString(BigDecimal amount)
    {
        return amount == null ? null : amount.toPlainString();
    }

    /**
     * The amount written by toCanonicalString; null stays null.
     */
    public static BigDecimal fromCanonicalString(String canonical)
    {
        return canonical == null ? null : new BigDecimal(canonical);
    }

    /**
     * A text field limit as an amount, exact to its decimal digits: 150.25 gives 150.25.
     */
    public static BigDecimal parseAmount(double value)
    {
        return BigDecimal.valueOf(value);
    }

    public static boolean isZero(BigDecimal amount)
    {
        return orZero(amount).signum() == 0;
    }

    /**
     * True for an amount that is neither null nor zero.
     */
    public static boolean isPresent(BigDecimal amount)
    {
        return !isZero(amount);
    }

    public static boolean isPositive(BigDecimal amount)
    {
        return orZero(amount).signum() > 0;
    }

    public static boolean isLessThan(BigDecimal a, BigDecimal b)
    {
        return compare(a, b) < 0;
    }

    public static boolean isGreaterThan(BigDecimal a, BigDecimal b)
    {
        return compare(a, b) > 0;
    }

    public static boolean isGreaterThanOrEqual(BigDecimal a, BigDecimal b)
    {
        return compare(a, b) >= 0;
    }

    /**
     * Compares by value, so 5 and 5.00 are equal.
     */
    public static boolean isNotEqual(BigDecimal a, BigDecimal b)
    {
        return compare(a, b) != 0;
    }

    private static int compare(BigDecimal a, BigDecimal b)
    {
        return orZero(a).compareTo(orZero(b));
    }

    private static BigDecimal orZero(BigDecimal amount)
    {
        return amount == null ? BigDecimal.ZERO : amount;
    }
}
