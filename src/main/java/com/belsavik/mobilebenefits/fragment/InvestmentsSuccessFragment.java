/*
 * Shows a confirmation screen with a tinted picture and a themed button, and closes the hosting
 * InvestmentsSuccessActivity when that button is pressed.
 */
package com.belsavik.mobilebenefits.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.belsavik.mobilebenefits.activity.BaseActivity;
import com.belsavik.mobilebenefits.activity.InvestmentsSuccessActivity;
import com.belsavik.mobilebenefits.bel.R;
import com.belsavik.mobilebenefits.util.ThemeViewHelper;

public class InvestmentsSuccessFragment extends Fragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_investmentssuccess, container, false);

        AppCompatImageView imageView = view.findViewById(R.id.imageview_investmentssuccess_picture);
        // The picture is tinted with the investmentssuccess_picture color resource, so its color
        // follows the theme resources.
        imageView.setColorFilter(getContext().getColor(R.color.investmentssuccess_picture));

        MaterialButton dismissButton = view.findViewById(R.id.button_investmentssuccess_dismiss);
        ThemeViewHelper.tintRaisedButton(dismissButton);
        dismissButton.setOnClickListener((View v) ->
        {
            // The cast requires the host to be an InvestmentsSuccessActivity. Once the fragment is
            // detached getActivity returns null, so dismiss is skipped.
            BaseActivity activity = (InvestmentsSuccessActivity) getActivity();

            if (activity != null)
            {
                activity.dismiss();
            }
        });

        return view;
    }
}
