/*
 * Shows a single button that opens ApplicationActivity to start a new application. The inflated
 * layout must contain the addApplication button, and each click starts a new activity instance
 * from the hosting activity.
 */
package com.e.ncfuadmission.ui.statements;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.e.ncfuadmission.R;

public class StatementAddFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_statement_add, container, false);
        Button button = root.findViewById(R.id.addApplication);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ApplicationActivity.class);
                startActivity(intent);
            }
        });
        return root;
    }
}
