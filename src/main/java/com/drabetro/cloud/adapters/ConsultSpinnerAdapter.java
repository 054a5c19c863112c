package com.drabetro.cloud.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The periods of the consult rank in its spinner (year, month, week, day), shown in the spinner
 * item layout given and dropped down in the platform's.
 */
public class ConsultSpinnerAdapter extends ArrayAdapter<String> {

    public ConsultSpinnerAdapter(Context context, int resource, List<String> periods) {
        super(context, resource, periods);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
