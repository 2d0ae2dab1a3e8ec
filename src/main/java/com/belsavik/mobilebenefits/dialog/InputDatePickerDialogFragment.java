package com.belsavik.mobilebenefits.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.belsavik.mobilebenefits.webservice.datacontract.consumer.DatePickerInput;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.SimpleDate;

import java.util.Calendar;

/**
 * A date picker for a date input. It opens on the input's date, or today when there is none,
 * writes the picked date into the input and then tells the host activity so it can redraw.
 */
public class InputDatePickerDialogFragment extends DialogFragment
{
    private DatePickerInput input;

    /**
     * restoring has no effect here: a fresh pick and a re-shown one both open on the input's
     * date.
     */
    public static InputDatePickerDialogFragment newInstance(DatePickerInput input, boolean restoring)
    {
        InputDatePickerDialogFragment fragment = new InputDatePickerDialogFragment();
        fragment.input = input;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Recreated without its input, the picker closes; the screen keeps the values entered.
        if (input == null)
        {
            dismissAllowingStateLoss();
            return super.onCreateDialog(savedInstanceState);
        }
        Calendar calendar = input.getSimpleDate() != null ? input.getSimpleDate().getCalendar() : Calendar.getInstance();
        return new DatePickerDialog(requireContext(), (view, year, month, day) ->
        {
            input.setSimpleDate(SimpleDate.create(year, month, day));
            if (getActivity() instanceof DatePickerResultListener)
                ((DatePickerResultListener) getActivity()).onDateSet();
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    public interface DatePickerResultListener
    {
        void onDateSet();
    }
}
