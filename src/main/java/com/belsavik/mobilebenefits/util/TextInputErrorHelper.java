package com.belsavik.mobilebenefits.util;

import com.google.android.material.textfield.TextInputLayout;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ListItem;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Screen;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ScreenList;
import com.belsavik.mobilebenefits.webservice.datacontract.helper.ResourceQuery;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Shows and clears the error of an entry field, and reads the amounts and percents held in the
 * text fields of a screen's fund lists. Each fund list holds one text item whose content is its
 * key followed by the fund's id, e.g. "InvestmentsTransferToFundText" + id.
 */
public final class TextInputErrorHelper
{
    private static final String FROM_FUND_TEXT = "InvestmentsTransferFromFundText";
    private static final String TO_FUND_TEXT = "InvestmentsTransferToFundText";

    private TextInputErrorHelper()
    {
    }

    public static void showError(TextInputLayout textInputLayout, CharSequence error)
    {
        textInputLayout.setError(error);
    }

    /**
     * Removes the message; the space stays reserved when the layout has errors enabled.
     */
    public static void clearError(TextInputLayout textInputLayout)
    {
        textInputLayout.setError(null);
    }

    /**
     * The first item of the list whose content starts with contentPrefix, or null.
     */
    public static ListItem findListItem(ScreenList list, String contentPrefix)
    {
        if (list == null)
            return null;
        for (ListItem listItem : list.listItems)
            if (listItem.content != null && listItem.content.startsWith(contentPrefix))
                return listItem;
        return null;
    }

    /**
     * The item's text-field value as an amount; an empty field is zero.
     */
    public static BigDecimal getAmount(ListItem listItem)
    {
        String value = listItem.input.textField.getValue();
        return value == null || value.isEmpty() ? BigDecimal.ZERO : parseAmount(value);
    }

    /**
     * The item's text-field value as a whole number (a percent or whole dollars); empty is 0.
     */
    public static int getIntInputValue(ListItem listItem)
    {
        return getAmount(listItem).intValue();
    }

    /**
     * The sum of the text item found by itemContentPrefix in every list with content
     * listContent; lists without one add nothing.
     */
    public static BigDecimal getTotalAmount(Screen screen, String listContent, String itemContentPrefix)
    {
        BigDecimal total = BigDecimal.ZERO;
        for (ScreenList list : ResourceQuery.getLists(listContent, screen))
        {
            ListItem listItem = findListItem(list, itemContentPrefix);
            if (listItem != null)
                total = total.add(getAmount(listItem));
        }
        return total;
    }

    /**
     * The sum of whole percents, as getTotalAmount reads them.
     */
    public static int getTotalPercent(Screen screen, String listContent, String itemContentPrefix)
    {
        return getTotalAmount(screen, listContent, itemContentPrefix).intValue();
    }

    /**
     * The percent still to allocate: 100 less the total, never below 0.
     */
    public static int getRemainingPercent(Screen screen, String listContent, String itemContentPrefix)
    {
        return Math.max(0, 100 - getTotalPercent(screen, listContent, itemContentPrefix));
    }

    /**
     * A transfer's to-fund list is hidden while the same fund is sold: the from-fund text item
     * with the same id holds a non-zero value. A fund cannot be bought in the transfer that
     * sells it.
     */
    public static boolean isListHidden(ScreenList toFundList, Screen screen)
    {
        ListItem toFundText = findListItem(toFundList, TO_FUND_TEXT);
        if (toFundText == null)
            return false;
        String fundId = toFundText.content.substring(TO_FUND_TEXT.length());
        ListItem fromFundText = ResourceQuery.getFirstListItem(FROM_FUND_TEXT + fundId, screen);
        return fromFundText != null && AmountHelper.isPresent(getAmount(fromFundText));
    }

    /**
     * The amount in text sent by the screen, e.g. "$100.00"; throws NumberFormatException when
     * there is none.
     */
    public static BigDecimal parseAmount(String text)
    {
        return CurrencyFormatter.parseDecimal(text);
    }

    /**
     * Epoch milliseconds of local midnight of a screen date, e.g. "2026-12-16"; text after the
     * date (a time) is ignored.
     */
    public static long parseDateMillis(String date)
    {
        try
        {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date).getTime();
        }
        catch (ParseException e)
        {
            throw new IllegalArgumentException(date, e);
        }
    }
}
