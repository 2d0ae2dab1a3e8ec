/*
 * Parses a sample screen with Moshi and checks, with JUnit, what the datacontract helpers are
 * expected to do with it: find lists, items and lines by content, post values entered on cloned
 * lists, mark required inputs, keep form key order and add actions as list items once. Each screen
 * test parses FORM_JSON afresh through parse, so no test sees another's changes. Only
 * formKeepsOrderAndDuplicateKeys builds its Form objects directly. The two listener classes at the
 * end are the factories addActionsAsListItems is given, with click handlers that do nothing.
 */
package com.belsavik.mobilebenefits.webservice.datacontract;

import com.belsavik.mobilebenefits.listener.CloseFormClickListener;
import com.belsavik.mobilebenefits.listener.SubmitFormClickListener;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Form;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ListItem;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Screen;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ScreenList;
import com.belsavik.mobilebenefits.webservice.datacontract.helper.ResourceHelper;
import com.belsavik.mobilebenefits.webservice.datacontract.helper.ResourceQuery;
import com.squareup.moshi.Moshi;

import android.content.DialogInterface;
import android.view.View;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class ScreenTest
{
    /**
     * Written with single quotes so no escaping is needed, which means no value may hold an
     * apostrophe. The structure is a "Details" list (Amount is required, limited to 10 characters
     * and has the line value 12.50; Note has no lines and an optional input), then two "Fund"
     * lists titled A and B, each with one FundName item.
     */
    private static final String FORM_JSON = "{'content':'ClaimOptions','title':'Claim',"
            + "'inputValidationErrorMessage':'Please check the form.',"
            + "'actions':[{'type':'Submit','name':'Send','uri':'http://host/claim'}],"
            + "'lists':[{'content':'Details','title':'Details','listItems':["
            + "  {'content':'Amount','lines':[{'name':'Amount','value':'12.50'}],"
            + "   'input':{'title':'Amount','required':true,'textField':{'maxLength':10}}},"
            + "  {'content':'Note','input':{'title':'Note','textField':{}}}]},"
            + "{'content':'Fund','title':'A','listItems':[{'content':'FundName','lines':[{'name':'Alpha','value':'1'}]}]},"
            + "{'content':'Fund','title':'B','listItems':[{'content':'FundName','lines':[{'name':'Beta','value':'2'}]}]}]}";

    static Screen parse(String json) throws Exception
    {
        // Every single quote is turned into a double quote before Moshi reads the text, and a new
        // Moshi instance is built on each call.
        return new Moshi.Builder().build().adapter(Screen.class).fromJson(json.replace('\'', '"'));
    }

    @Test
    public void findsListsItemsAndLinesByContent() throws Exception
    {
        Screen screen = parse(FORM_JSON);

        // Two lists share the content "Fund", so the plural lookups are expected to return every
        // match and the "first" lookups list A. That is why the name is Alpha, while get(1), which
        // is list B, gives the value "2".
        assertEquals(2, ResourceQuery.getLists("Fund", screen).size());
        assertTrue(ResourceQuery.getLists("Missing", screen).isEmpty());
        assertEquals("A", ResourceQuery.getFirstList("Fund", screen).title);
        assertEquals("Alpha", ResourceQuery.getFirstListItemFirstLineName("FundName", screen));
        assertEquals("2", ResourceQuery.getFirstListItemFirstLineValue("FundName", ResourceQuery.getLists("Fund", screen).get(1)));
        assertEquals(2, ResourceQuery.getListItems("FundName", screen).size());
        assertSame(screen.lists.get(0), ResourceQuery.getFirstListContainingListItem("Note", screen.lists));
        // "X" matches nothing. The expected result is Amount even though "Note" comes before
        // "Amount" in the argument.
        assertEquals("Amount", ResourceQuery.getFirstListItemByContent(Arrays.asList("X", "Note", "Amount"), screen).content);
        assertEquals("12.50", ResourceQuery.getFirstLineByName(ResourceQuery.getFirstListItem("Amount", screen), "Amount").value);
        // Note has no lines, so a null result is expected here rather than an exception.
        assertNull(ResourceQuery.getFirstListItemFirstLineName("Note", screen));
        assertNull(ResourceQuery.getFirstLineValue(null));
        assertFalse(ResourceQuery.getShouldScreenLogoutOnBackPressed(null));
    }

    @Test
    public void valuesEnteredOnClonedListsArePosted() throws Exception
    {
        Screen screen = parse(FORM_JSON);
        List<ScreenList> clonedLists = screen.getClonedLists();
        ListItem clonedAmount = ResourceQuery.getFirstListItem("Amount", clonedLists.get(0));
        clonedAmount.input.textField.setValue("12.50");
        // Removing an item from the clone is expected to leave screen.lists untouched (two items).
        // The posted body is still expected to hold Note, with an empty value, next to the value
        // entered on the clone.
        clonedLists.get(0).listItems.remove(1);

        assertEquals(2, screen.lists.get(0).listItems.size());
        assertEquals("Amount=12.50&Note=", new String(screen.getScreenAsFormByteArray(), StandardCharsets.UTF_8));
    }

    @Test
    public void validationMarksRequiredInputsWithTheirMessage() throws Exception
    {
        Screen screen = parse(FORM_JSON);

        // The message map is keyed by "NotSpecified", and the expected text shows the input's
        // title filling the %s. Note is not required, so it gets no message.
        screen.setAllListItemsShouldShowValidationErrorMessageAndSetValidationErrorMessage(true,
                Collections.singletonMap("NotSpecified", "%s is required."));

        ListItem amount = ResourceQuery.getFirstListItem("Amount", screen);
        assertTrue(screen.getHasInputValidationError());
        assertTrue(amount.shouldShowValidationErrorMessage);
        assertEquals("Amount is required.", amount.validationErrorMessage);
        assertNull(ResourceQuery.getFirstListItem("Note", screen).validationErrorMessage);

        // An amount wrapped in spaces counts as entered. The second call is expected to clear both
        // the screen's error flag and the item's message, not only to add new ones.
        amount.input.textField.setValue(" 3 ");
        screen.setAllListItemsShouldShowValidationErrorMessageAndSetValidationErrorMessage(true,
                Collections.singletonMap("NotSpecified", "%s is required."));
        assertFalse(screen.getHasInputValidationError());
        assertNull(amount.validationErrorMessage);
    }

    @Test
    public void formKeepsOrderAndDuplicateKeys()
    {
        Form first = new Form();
        first.addKeyValuePair("b", "1");
        Form second = new Form();
        second.addKeyValuePair("a", "x y&z");
        Form form = Form.concat(first, second);
        form.addKeyValuePair("b", "2");

        // Expects insertion order and the duplicate key b to be kept. The value is encoded as a
        // form would be: the space becomes + and & becomes %26.
        assertEquals("b=1&a=x+y%26z&b=2", new String(form.toByteArray(), StandardCharsets.UTF_8));
        // A null first form is expected to act as an empty one.
        assertEquals("a=x+y%26z", new String(Form.concat(null, second).toByteArray(), StandardCharsets.UTF_8));
    }

    @Test
    public void actionsAreAddedAsListItemsOnlyOnce() throws Exception
    {
        Screen screen = parse(FORM_JSON);

        ResourceHelper.addActionsAsListItems(screen, TestSubmitListener::new, TestCloseListener::new);
        // The second call must add nothing: list B ends with its FundName item plus exactly one
        // action item.
        ResourceHelper.addActionsAsListItems(screen, TestSubmitListener::new, TestCloseListener::new);

        List<ListItem> lastListItems = screen.lists.get(2).listItems;
        assertEquals(2, lastListItems.size());
        ListItem actionListItem = lastListItems.get(1);
        // The action item's listener is expected to hold the same object getFirstSubmitAction
        // returns, and its line to carry the action's name "Send".
        assertSame(ResourceHelper.getFirstSubmitAction(screen), actionListItem.submitFormClickListener.getAction());
        assertEquals("Send", ResourceQuery.getFirstLineName(actionListItem));
        assertTrue(ResourceHelper.getIsScreenSubmittableAsForm(screen));
        assertFalse(ResourceHelper.getIsScreenSubmittableAsForm(null));
    }

    /**
     * The handlers are empty because the test only reads the listener's action and never clicks.
     */
    private static class TestSubmitListener extends SubmitFormClickListener
    {
        @Override
        public void onClick(View view)
        {
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i)
        {
        }
    }

    private static class TestCloseListener extends CloseFormClickListener
    {
        @Override
        public void onClick(View view)
        {
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i)
        {
        }
    }
}
