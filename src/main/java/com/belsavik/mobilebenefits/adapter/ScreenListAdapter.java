/*
 * Flattens the lists of a screen into one ListView. setScreenLists turns each ScreenList into an
 * optional header Row followed by one Row per ListItem, and getView picks one of four layouts from
 * what the item holds. Each row keeps its list index and its index within that list, so callers
 * can map them to ListView positions, which count header views. A text field pushes every edit
 * into its TextFieldInput through a watcher that is attached once per inflated view. Taps go to
 * the item's click behaviour, and buttons go to the context listener or to the item's form
 * listeners.
 */
package com.belsavik.mobilebenefits.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.core.util.Predicate;


import com.belsavik.mobilebenefits.bel.R;
import com.belsavik.mobilebenefits.fragment.IOnActionButtonClickListener;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Action;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Line;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ListItem;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ScreenList;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.TextFieldInput;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the lists of a screen, each titled list under a header row. Item rows are drawn by kind:
 * text rows (lines, date and chooser inputs, local files, the next-page row), text fields that
 * write every edit back into their input, and buttons for file inputs and screen actions. An
 * input row shows its validation message beneath it once the screen asks for it.
 */
public class ScreenListAdapter extends ListAdapter {

    /**
     * The view types index LAYOUTS, so they must stay 0 to 3 in the order of the array;
     * getViewTypeCount returns the array's length.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_LINE = 1;
    private static final int VIEW_TYPE_TEXT_INPUT = 2;
    private static final int VIEW_TYPE_BUTTON = 3;
    private static final int[] LAYOUTS = {
            R.layout.item_screenlist_header,
            R.layout.item_screenlist_line,
            R.layout.item_screenlist_textinput,
            R.layout.item_screenlist_button};

    private final Context context;
    private final IOnActionButtonClickListener actionButtonClickListener;
    /**
     * Rebuilt on each setScreenLists; adapter positions index it directly, without the ListView's
     * header views.
     */
    private final List<Row> rows = new ArrayList<>();

    /**
     * The context must be an IOnActionButtonClickListener; it is told of file input button taps.
     */
    public ScreenListAdapter(Context context) {
        this.context = context;
        // The cast throws ClassCastException at construction when the context does not implement
        // the listener.
        this.actionButtonClickListener = (IOnActionButtonClickListener) context;
    }

    /**
     * A subclass returning false leaves out header rows entirely; the items still carry their
     * section index.
     */
    boolean showsSectionHeaders() {
        return true;
    }

    @Override
    public void setScreenLists(List<ScreenList> screenLists) {
        rows.clear();
        for (int section = 0; section < screenLists.size(); section++) {
            ScreenList list = screenLists.get(section);
            // A list with a null title gets no header row, so its items follow the previous list's
            // rows directly. Example: a list titled "A" with 2 items and an untitled list with 1
            // item give header, item, item, item.
            if (showsSectionHeaders() && list.title != null)
                rows.add(new Row(section, -1, list.title, null));
            for (int i = 0; i < list.listItems.size(); i++)
                rows.add(new Row(section, i, null, list.listItems.get(i)));
        }
        notifyDataSetChanged();
    }

    /**
     * The ListView position of an item given by its list and its index in that list.
     */
    public int getListViewPosition(ListView listView, int section, int itemInSection) {
        // Header rows never match, since they have no item; the result is INVALID_POSITION (-1)
        // when the index is past the end of the list.
        return getListViewPosition(listView, row -> row.listItem != null && row.section == section && row.itemInSection == itemInSection);
    }

    @Override
    public int getFirstInvalidItemPosition(ListView listView) {
        return getListViewPosition(listView, row -> row.listItem != null && showsValidationErrorMessage(row.listItem));
    }

    /**
     * A linear scan in row order, so the first match wins; the index found is shifted by the
     * header view count. Example: one header view and a match at row 3 give 4.
     */
    private int getListViewPosition(ListView listView, Predicate<Row> predicate) {
        for (int i = 0; i < rows.size(); i++)
            if (predicate.test(rows.get(i)))
                return listView.getHeaderViewsCount() + i;
        return AdapterView.INVALID_POSITION;
    }

    /**
     * Subtracts the header views to get the row index; this relies on isEnabled keeping header
     * rows, whose getItem is null, from being clicked.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((ListItem) getItem(position - ((ListView) parent).getHeaderViewsCount())).executeOnClickBehavior();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position).listItem;
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id names a different item after setScreenLists.
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False because header rows and loading rows are disabled; ListView then asks isEnabled
        // for each position.
        return false;
    }

    /**
     * Headers and a loading next-page row can't be tapped.
     */
    @Override
    public boolean isEnabled(int position) {
        ListItem listItem = rows.get(position).listItem;
        return listItem != null && !listItem.isLoading;
    }

    @Override
    public int getViewTypeCount() {
        return LAYOUTS.length;
    }

    /**
     * The order of the checks sets priority: an action, or an input with a linked resource, makes
     * a button even when the input also has a text field; a text field comes next; everything else
     * is a line.
     */
    @Override
    public int getItemViewType(int position) {
        ListItem listItem = rows.get(position).listItem;
        if (listItem == null)
            return VIEW_TYPE_HEADER;
        if (listItem.action != null || (listItem.input != null && listItem.input.linkedResource != null))
            return VIEW_TYPE_BUTTON;
        if (listItem.input != null && listItem.input.textField != null)
            return VIEW_TYPE_TEXT_INPUT;
        return VIEW_TYPE_LINE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        View view = convertView;
        // ListView recycles views only within their view type, so a convertView already has its
        // watcher; adding one on each bind would stack the watchers.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(LAYOUTS[viewType], parent, false);
            if (viewType == VIEW_TYPE_TEXT_INPUT)
                addWriteBack(view.findViewById(R.id.edittext_screenlist_input));
        }

        Row row = rows.get(position);
        // A header row has no item and no validation view, so it returns before the shared
        // validation step.
        if (viewType == VIEW_TYPE_HEADER) {
            ((TextView) view).setText(row.title);
            return view;
        }

        if (viewType == VIEW_TYPE_TEXT_INPUT)
            bindTextInput(view, row);
        else if (viewType == VIEW_TYPE_BUTTON)
            bindButton(view.findViewById(R.id.button_screenlist_action), row.listItem);
        else
            bindLines(view, row.listItem);

        // Every non-header layout must contain this view; visibility is reset on each bind so a
        // recycled row does not keep an earlier message.
        TextView validationView = view.findViewById(R.id.textview_screenlist_validation);
        validationView.setText(row.listItem.validationErrorMessage);
        validationView.setVisibility(showsValidationErrorMessage(row.listItem) ? View.VISIBLE : View.GONE);
        return view;
    }

    private static boolean showsValidationErrorMessage(ListItem listItem) {
        // Needs both the flag and a non-null message; an empty message still counts as shown.
        return listItem.shouldShowValidationErrorMessage && listItem.validationErrorMessage != null;
    }

    /**
     * An input row shows its title and current value; any other row its lines, names on the left
     * and values on the right.
     */
    private void bindLines(View view, ListItem listItem) {
        // An input row uses its title and display string; otherwise the lines replace the empty
        // defaults, and a row with neither shows empty text. Example: the lines (Plan, Gold) and
        // (Tier, null) give names "Plan\nTier" and values "Gold\n", which keeps the two columns
        // aligned line by line.
        String names = listItem.input != null ? listItem.input.title : "";
        String values = listItem.input != null ? listItem.input.getDisplayString() : "";
        if (listItem.input == null && listItem.lines != null) {
            StringBuilder nameText = new StringBuilder();
            StringBuilder valueText = new StringBuilder();
            for (int i = 0; i < listItem.lines.size(); i++) {
                Line line = listItem.lines.get(i);
                String separator = i > 0 ? "\n" : "";
                nameText.append(separator).append(line.name != null ? line.name : "");
                valueText.append(separator).append(line.value != null ? line.value : "");
            }
            names = nameText.toString();
            values = valueText.toString();
        }
        ((TextView) view.findViewById(R.id.textview_screenlist_name)).setText(names);
        ((TextView) view.findViewById(R.id.textview_screenlist_value)).setText(values);
        // Set on every bind so a recycled row loses the spinner once its item stops loading.
        view.findViewById(R.id.progressbar_screenlist_loading).setVisibility(listItem.isLoading ? View.VISIBLE : View.GONE);
    }

    /**
     * The edit view's tag is the text field it writes to; it is cleared while the view is rebound.
     */
    private void addWriteBack(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                // A null tag means the view is being rebound; without this check, bindTextInput's
                // setText would write the new row's value into the field the view showed before.
                if (editText.getTag() != null)
                    ((TextFieldInput) editText.getTag()).setValue(text.toString());
            }
        });
    }

    private void bindTextInput(View view, Row row) {
        ListItem listItem = row.listItem;
        TextFieldInput textField = listItem.input.textField;
        ((TextView) view.findViewById(R.id.textview_screenlist_name)).setText(listItem.input.title);

        EditText editText = view.findViewById(R.id.edittext_screenlist_input);
        editText.setTag(null);
        editText.setHint(textField.hint);
        // Only a content of exactly "Password" masks the input.
        editText.setInputType("Password".equals(listItem.content)
                ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                : InputType.TYPE_CLASS_TEXT);
        // The filters are replaced on every bind so a recycled view drops the length limit of its
        // earlier field; a maxLength of zero or less means no limit.
        editText.setFilters(textField.maxLength > 0
                ? new InputFilter[] { new InputFilter.LengthFilter(textField.maxLength) }
                : new InputFilter[0]);
        editText.setText(textField.getValue());
        // Set after setText, so from here on the watcher records only the user's edits into this
        // field.
        editText.setTag(textField);
        editText.setTag(R.id.keyAdapterSectionPosition, row.section);
        editText.setTag(R.id.keyItemPositionWithinAdapter, row.itemInSection);
        editText.setOnFocusChangeListener(listItem.onFocusChangeListener);
    }

    /**
     * A file input's button starts its behaviour through the listener. A submit action asks first
     * when it has a confirmation message; any other action closes the form.
     */
    private void bindButton(Button button, ListItem listItem) {
        Action action = listItem.action;
        button.setText(action != null ? action.name : listItem.input.title);
        // With no action, the button belongs to an input with a linked resource. A non-submit
        // action calls only the close listener, and a submit hands the close listener to the
        // submit listener.
        button.setOnClickListener(view -> {
            if (action == null)
                actionButtonClickListener.onActionButtonClick(listItem);
            else if (!Action.TYPE_SUBMIT.equals(action.type))
                listItem.closeFormClickListener.onClick(view);
            else
                listItem.submitFormClickListener.submit(view, listItem.closeFormClickListener);
        });
    }

    /**
     * A header row (no item) or an item row, with its list's index and its index in that list.
     */
    private static class Row {
        /**
         * itemInSection is -1 for header rows; title is set only on header rows and listItem only
         * on item rows.
         */
        final int section;
        final int itemInSection;
        final String title;
        final ListItem listItem;

        Row(int section, int itemInSection, String title, ListItem listItem) {
            this.section = section;
            this.itemInSection = itemInSection;
            this.title = title;
            this.listItem = listItem;
        }
    }
}
