/*
 * Switches between two child screens with a radio group and passes the token to each. The first
 * radio button shows StatementFragmentStatement, and any other checked id shows
 * StatementFragmentRequest. The token travels in the fragment arguments and is read back in
 * onCreateView. The first screen is placed on every view creation, whichever button is currently
 * checked.
 */
package com.e.ncfuadmission.ui.statements;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.e.ncfuadmission.R;

public class StatementFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {

    private String token;
    private RadioGroup radioGroup;
    private Context context;
    private RadioButton radioButton_S;
    private RadioButton radioButton_R;

    /** The fragment manager re-creates the fragment with this; the token comes back from its arguments. */
    public StatementFragment() {
    }

    StatementFragment(String token){
        Bundle arguments = new Bundle();
        arguments.putString("token", token);
        setArguments(arguments);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requireArguments throws when no arguments were set, so the fragment must be created
        // through the token constructor.
        token = requireArguments().getString("token");

        View root = inflater.inflate(R.layout.fragment_statement, container, false);
        context = getContext();

        //находим RadioGroup
        radioGroup = root.findViewById(R.id.statement_RadioGroup);
        radioGroup.setOnCheckedChangeListener(this);

        radioButton_S = root.findViewById(R.id.statement_RadioButton1);
        radioButton_R = root.findViewById(R.id.statement_RadioButton2);

        //Задаем фрагмент отображения
        setFragment(R.id.statement_RadioButton1);
        return root;
    }

    private void setFragment(int id)
    {
        try {
            // Each switch builds a new child instance, so the screen being replaced keeps none of
            // its state.
            FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
            if (id == R.id.statement_RadioButton1)
                transaction.replace(R.id.StatementFragment_FrameLayout, new StatementFragmentStatement(token));
            else
                transaction.replace(R.id.StatementFragment_FrameLayout, new StatementFragmentRequest(token));
            transaction.commit();
        }
        catch (Exception e){}
    }

    //смена фрагментов при изменении button
    public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Receives the newly checked button's id; clearing the group passes -1, which selects
            // the request screen.
            setFragment(checkedId);
    }
}
