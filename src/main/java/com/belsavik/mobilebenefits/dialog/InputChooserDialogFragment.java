package com.belsavik.mobilebenefits.dialog;

import android.widget.BaseAdapter;

import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ChooserInputValueSet;

import java.util.ArrayList;

/**
 * Lets the user pick one value of a chooser input. The pick is written into the value set and
 * the list is redrawn so its row shows the chosen text.
 */
public class InputChooserDialogFragment extends SingleChoiceDialogFragment
{
    public void setChooser(String title, ChooserInputValueSet valueSet, BaseAdapter adapter)
    {
        ArrayList<ChoiceOption> options = new ArrayList<>();
        for (int i = 0; i < valueSet.values.size(); i++)
        {
            int index = i;
            options.add(new ChoiceOption(valueSet.values.get(i).text, (dialog, which) ->
            {
                valueSet.selectedIndex = index;
                adapter.notifyDataSetChanged();
            }));
        }
        setOptions(title, options, true);
    }
}
